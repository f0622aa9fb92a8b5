package com.selsarel.eventbus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import logserver.LogServer;
import org.junit.jupiter.api.Test;

class EventBusTest {
  private final EventBus<String> bus = EventBus.getInstance();

  static class Listener {
    final List<String> payloads = new ArrayList<>();
    final List<Event<String>> events = new ArrayList<>();

    @Subscribe(topic = "annotated")
    void onPayload(String payload) {
      payloads.add(payload);
    }

    @Subscribe(topic = "annotated")
    void onEvent(Event<String> event) {
      events.add(event);
    }
  }

  static class TwoParameters {
    @Subscribe(topic = "annotated")
    void on(String a, String b) {}
  }

  @Test
  void pullConsumerReadsInOrderAndReplays() {
    bus.createTopic("pull");
    bus.publish("pull", "a");
    bus.publish("pull", "b");
    bus.publish("pull", "c");
    PullConsumer<String> consumer = bus.createConsumer("pull");

    List<Event<String>> first = consumer.poll();
    assertEquals(List.of(new Event<>(0, "a"), new Event<>(1, "b"), new Event<>(2, "c")), first);
    assertEquals(List.of(), consumer.poll());
    assertEquals(3, consumer.position());
    consumer.seek(1);
    assertEquals(first.subList(1, 3), consumer.poll());
    assertThrows(IllegalArgumentException.class, () -> consumer.seek(4));
  }

  @Test
  void subscriberGetsEveryEventInOrder() {
    bus.createTopic("push");
    List<Event<String>> got = new ArrayList<>();
    bus.subscribe("push", got::add);
    bus.publish("push", "a");
    bus.publish("push", "b");
    assertEquals(List.of(new Event<>(0, "a"), new Event<>(1, "b")), got);
  }

  @Test
  void registeredListenerGetsPayloadsAndEvents() {
    bus.createTopic("annotated");
    Listener listener = new Listener();
    bus.register(listener);
    bus.publish("annotated", "a");
    assertEquals(List.of("a"), listener.payloads);
    assertEquals(List.of(new Event<>(0, "a")), listener.events);
    assertThrows(IllegalArgumentException.class, () -> bus.register(new TwoParameters()));
  }

  @Test
  void consumerGroupSharesOneOffset() {
    bus.createTopic("group");
    for (String s : List.of("a", "b", "c")) bus.publish("group", s);
    EventBus<String>.ConsumerGroup group = bus.new ConsumerGroup("group");

    assertEquals(List.of(new Event<>(0, "a"), new Event<>(1, "b")), group.poll(2));
    assertEquals(List.of(new Event<>(2, "c")), group.poll(2));
    assertEquals(3, group.groupPosition());
  }

  @Test
  void unknownTopicIsRefused() {
    assertThrows(IllegalArgumentException.class, () -> bus.publish("none", "a"));
    assertThrows(IllegalArgumentException.class, () -> bus.subscribe("none", e -> {}));
    assertThrows(IllegalArgumentException.class, () -> bus.createConsumer("none"));
  }

  @Test
  void enabledLogsMirrorPublishedPayloads() throws Exception {
    LogServer server = new LogServer(0);
    try {
      EventBus.enableLogs("http://127.0.0.1:" + server.port());
      bus.createTopic("logged");
      bus.publish("logged", "say \"hi\"\n");
      for (int i = 0; i < 50 && server.entries().isEmpty(); i++) Thread.sleep(100);
      assertEquals(
          List.of("{\"title\":\"logged\",\"message\":\"say \\\"hi\\\"\\u000a\",\"tags\":[\"eventbus\"]}"),
          server.entries());
    } finally {
      server.stop();
    }
  }
}
