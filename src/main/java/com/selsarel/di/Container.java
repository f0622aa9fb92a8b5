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
    private static final Map<Class<?>, String> creating = new ConcurrentHashMap<>();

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
                // A later class with the same value replaces an earlier one.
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
        // ConcurrentHashMap throws NullPointerException on a null name or value.
        registry.put(name, value);
    }

    /**
     * Resolves the service or <code>Injectable.value()</code> of the service specified by <code>name</code>.
     *
     * @param name The <code>Injectable.value()</code> or the registered name to resolve.
     * @return The instantiated <code>Injectable</code> or the registered <code>Object</code> that matches <code>name</code>.
     */
    static Object resolve(String name) {
        // Registered objects and earlier creations take precedence, so each name yields one shared
        // instance.
        if (registry.containsKey(name)) {
            return registry.get(name);
        }

        Class<?> clazz = classes.get(name);
        if (clazz == null) {
            throw new IllegalStateException("No injectable found for: " + name);
        }

        try {
            // Keyed by class, so created() can find the name from the bare instance while its
            // constructor is still running.
            creating.put(clazz, name);
            // Needs a no-argument constructor; any failure here surfaces wrapped below.
            Object instance = clazz.getDeclaredConstructor().newInstance();
            creating.remove(clazz);
            // Registered before injection so that circular references resolve to this instance
            // (a Resolved subclass registers itself through created before its constructor injects)
            registry.put(name, instance);
            Injector.injectInto(instance);
            return instance;
        } catch (Exception e) {
            // Cleared so a later attempt starts fresh.
            creating.remove(clazz);
            throw new RuntimeException("Failed to instantiate " + clazz, e);
        }
    }

    /**
     * Registers <code>instance</code> under its name when <code>resolve</code> is creating it.
     *
     * @param instance The object under construction.
     */
    static void created(Object instance) {
        // Matches because resolve instantiates exactly the class it keyed; removing the entry
        // means a second call for the same object registers nothing.
        String name = creating.remove(instance.getClass());
        if (name != null) {
            registry.put(name, instance);
        }
    }

}
