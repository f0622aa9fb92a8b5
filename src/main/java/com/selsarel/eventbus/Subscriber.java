package com.selsarel.eventbus;

/** Push-based subscriber callback. */
@FunctionalInterface
public interface Subscriber<T> {
    /**
     * Exceptions thrown here reach the publish caller and skip later subscribers.
     */
    void onEvent(Event<T> event);
}
