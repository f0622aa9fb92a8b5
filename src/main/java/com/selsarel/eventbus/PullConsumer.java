package com.selsarel.eventbus;

import java.util.List;

/** A pull-based consumer with its own offset, similar to Kafka consumers. */
public final class PullConsumer<T> {
    private final Topic<T> topic;
    private long offset = 0L; // next offset to read (0 = from the beginning)

    PullConsumer(Topic<T> topic) { this.topic = topic; }

    /** Read the next batch of events and advance the offset. */
    public List<Event<T>> poll() {
        // No batch limit: returns every event from the offset to the end of the log.
        List<Event<T>> batch = topic.readFrom(offset);
        offset += batch.size();
        return batch;
    }

    /** Seek to a specific offset (e.g., replay from a checkpoint or earliest). */
    public void seek(long newOffset) {
        // Offsets from 0 up to the current size are valid; size means the next poll returns only
        // new events.
        if (newOffset < 0 || newOffset > topic.size()) {
            throw new IllegalArgumentException("Invalid offset: " + newOffset);
        }
        this.offset = newOffset;
    }

    /** Current read position (next offset to be read). */
    public long position() { return offset; }

    /** Name of the topic this consumer reads from. */
    public String topicName() { return topic.name(); }
}
