package com.selsarel.eventbus;

/** Dispatch a single event to a single subscriber. */
public interface Dispatcher<T> {
    /**
     * Called synchronously on the publishing thread, once per subscriber per event.
     */
    void dispatch(Subscriber<T> subscriber, Event<T> event);
}
