package com.selsarel.eventbus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Internal topic storage: append-only log plus registered push subscribers. */
final class Topic<T> {
    private final String name;
    /**
     * Append-only: an event's position here is its offset.
     */
    final List<Event<T>> log = new ArrayList<>();
    final List<Subscriber<T>> subscribers = new ArrayList<>();
    // next offset to assign; equals "log size" and "end offset"
    long nextOffset = 0L;

    Topic(String name) { this.name = Objects.requireNonNull(name); }

    String name() { return name; }

    List<Event<T>> readFrom(long offsetInclusive) {
        // Offsets at or past the end give an empty, immutable list.
        if (offsetInclusive >= log.size()) return List.of();
        // Copied, so later appends do not change a returned batch.
        return new ArrayList<>(log.subList((int) offsetInclusive, log.size()));
    }

    void addSubscriber(Subscriber<T> subscriber) { subscribers.add(subscriber); }

    long size() { return log.size(); }
}
