/*
 * Marks a one-parameter method that EventBus.register subscribes to the named topic.
 */
package com.selsarel.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Annotation for annotation-based subscriptions. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    /**
     * The topic must already exist when register runs, or it throws.
     */
    String topic();
}
