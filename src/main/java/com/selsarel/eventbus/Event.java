package com.selsarel.eventbus;

/** A published payload with the offset its topic assigned. */
public record Event<T>(long offset, T payload) {}
