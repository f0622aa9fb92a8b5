package com.selsarel.di;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Container is responsible for managing the <code>Injectable</code> implementations.
 * <p>
 * The <code>Container</code> resolves and caches instances of classes annotated with <code>Injectable</code>,
 * as well as objects registered by name.
 *
 * @see Injectable
 * @see Injector
 */
public final class Container {

    private Container() { }

    private static final Map<String, Object> registry = new ConcurrentHashMap<>();
    private static final Map<String, Class<?>> classes = new ConcurrentHashMap<>();

    /**
     * Boots the service container by scanning the package <code>rootPackage</code>.
     *
     * @param rootPackage The root package to search for services.
     * @param isAndroid Boolean indicating whether this is Android or not. Used in <code>PackageScanner</code>.
     */
    public static void start(String rootPackage, boolean isAndroid) {
        for (Class<?> clazz : PackageScanner.findClasses(rootPackage, isAndroid)) {
            Injectable ann = clazz.getAnnotation(Injectable.class);
            if (ann != null) {
                classes.put(ann.value(), clazz);
            }
        }
    }

    /**
     * Registers the dependency or service of the java <code>Object</code> under the given name.
     *
     * @param name The name of the dependency or service.
     * @param value The object to register.
     *
     * @see Injectable
     */
    public static void register(String name, Object value) {
        registry.put(name, value);
    }

    /**
     * Resolves the service or <code>Injectable.value()</code> of the service specified by <code>name</code>.
     *
     * @param name The <code>Injectable.value()</code> or the registered name to resolve.
     * @return The instantiated <code>Injectable</code> or the registered <code>Object</code> that matches <code>name</code>.
     */
    static Object resolve(String name) {
        if (registry.containsKey(name)) {
            return registry.get(name);
        }

        Class<?> clazz = classes.get(name);
        if (clazz == null) {
            throw new IllegalStateException("No injectable found for: " + name);
        }

        try {
            Object instance = clazz.getDeclaredConstructor().newInstance();
            // Registered before injection so that circular references resolve to this instance
            registry.put(name, instance);
            Injector.injectInto(instance);
            return instance;
        } catch (Exception e) {
            throw new RuntimeException("Failed to instantiate " + clazz, e);
        }
    }

}
