package com.selsarel.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Auto-create object when required as a dependency and inject existing objects
 * based on {@link Inject}
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Injectable {
    /**
     * name of the injectable object
     *
     * @return name
     */
    String value();// name of the injectable
}
