/*
 * Sets every Inject-annotated field declared on the target's runtime class to the object
 * Container.resolve returns for its name.
 */
package com.selsarel.di;

import java.lang.reflect.Field;

final class Injector {
    private Injector() {}

    static void injectInto(Object target) {
        // getDeclaredFields skips inherited fields, so annotations in superclasses are not filled
        // here.
        for (Field f : target.getClass().getDeclaredFields()) {
            Inject ann = f.getAnnotation(Inject.class);
            if (ann != null) {
                Object dep = Container.resolve(ann.value());
                try {
                    f.setAccessible(true);
                    f.set(target, dep);
                } catch (Exception e) {
                    throw new RuntimeException("Failed to inject " + f, e);
                }
            }
        }
    }
}
