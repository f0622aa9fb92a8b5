package com.selsarel.eventbus;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Unified in-process bus supporting two consumption models:
 * <ul>
 *   <li><strong>Pull</strong> via {@link PullConsumer} &mdash; Kafka-like offsets and replay.</li>
 *   <li><strong>Push</strong> via {@link Subscriber} or {@link Subscribe} annotations &mdash; in-order delivery.</li>
 * </ul>
 * Events are appended in publication order and are never reordered.
 *
 * @param <T> the payload type for topics managed by this bus instance
 */
public final class EventBus<T> {

  // --- Static fields (singleton holder) ---
  private static final EventBus<?> INSTANCE = new EventBus<>();

  private static boolean showLogs = false;
  private static String logServerURI = null;

  /** Enable sending published payloads to the log server at the given URI. */
  public static void enableLogs(String uri) {
    showLogs = true;
    logServerURI = uri;
  }

  /**
   * One shared instance serves every type argument, so all callers see the same topics.
   */
  @SuppressWarnings("unchecked")
  public static <X> EventBus<X> getInstance() {
    return (EventBus<X>) INSTANCE;
  }

  private final Map<String, Topic<T>> topics = new HashMap<>();
  private final Dispatcher<T> dispatcher = (s, e) -> s.onEvent(e);

  private EventBus() {}

  // ---- Topic management ----
  public Topic<T> createTopic(String name) {
    // A duplicate name returns the existing topic unchanged, with its log and subscribers kept.
    return topics.computeIfAbsent(name, Topic::new);
  }

  // ---- Pull-based consumers ----
  public PullConsumer<T> createConsumer(String topicName) {
    Topic<T> t = topics.get(topicName);
    if (t == null) throw new IllegalArgumentException("No such topic: " + topicName);
    return new PullConsumer<>(t);
  }

  // ---- Push-based subscriptions ----
  public void subscribe(String topicName, Subscriber<T> subscriber) {
    Topic<T> t = topics.get(topicName);
    if (t == null) throw new IllegalArgumentException("No such topic: " + topicName);
    t.addSubscriber(subscriber);
  }

  // ---- Publish ----
  public void publish(String topicName, T payload) {
    Topic<T> t = topics.get(topicName);
    if (t == null) throw new IllegalArgumentException("No such topic: " + topicName);

    // append to log and assign offset
    Event<T> e = new Event<>(t.nextOffset++, payload);
    t.log.add(e);

    // mirror to the remote log server if enabled
    if (showLogs && logServerURI != null) {
      // With logging on, a null payload throws here after the event is already logged.
      sendLogAsync(topicName, payload.toString());
    }

    // dispatch to push subscribers
    for (Subscriber<T> s : t.subscribers) {
      dispatcher.dispatch(s, e);
    }
  }

  /**
   * One daemon thread per message, so the JVM can exit without waiting; every failure is ignored.
   */
  private void sendLogAsync(String topic, String message) {
    Thread t =
        new Thread(
            () -> {
              try {
                URL url = new URL(logServerURI + "/logs");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");

                String json =
                    String.format(
                        "{\"title\":\"%s\",\"message\":\"%s\",\"tags\":[\"eventbus\"]}",
                        jsonEscape(topic), jsonEscape(message));

                byte[] out = json.getBytes(StandardCharsets.UTF_8);
                conn.getOutputStream().write(out);
                conn.getOutputStream().flush();
                conn.getOutputStream().close();

                // Reading the response completes the request; a non-2xx status throws and is
                // ignored too.
                conn.getInputStream().close();
                conn.disconnect();
              } catch (Exception ignored) {
              }
            });
    t.setDaemon(true);
    t.start();
  }

  /** Escape a value for use inside a JSON string literal. */
  private static String jsonEscape(String s) {
    StringBuilder sb = new StringBuilder(s.length());
    for (char c : s.toCharArray()) {
      if (c == '"' || c == '\\') sb.append('\\').append(c);
      else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
      else sb.append(c);
    }
    return sb.toString();
  }

  // ---- Annotation-based registration ----
  public void register(Object listener) {
    // Only methods declared on the listener's own class are found, not inherited ones.
    for (Method m : listener.getClass().getDeclaredMethods()) {
      Subscribe ann = m.getAnnotation(Subscribe.class);
      if (ann != null) {
        if (m.getParameterCount() != 1) {
          throw new IllegalArgumentException("@Subscribe method must have exactly one parameter: " + m);
        }
        m.setAccessible(true);
        String topicName = ann.topic();
        // The annotated topic must already exist, or registration throws partway through.
        subscribe(
            topicName,
            e -> {
              try {
                Class<?> paramType = m.getParameterTypes()[0];
                // Event is tested first, so an Object parameter receives the Event, not the
                // payload.
                if (paramType.isAssignableFrom(Event.class)) {
                  m.invoke(listener, e);
                } else if (paramType.isAssignableFrom(e.payload().getClass())) {
                  m.invoke(listener, e.payload());
                } else {
                  throw new IllegalArgumentException("Parameter type mismatch: " + m);
                }
              } catch (Exception ex) {
                // Delivery failures reach the publish caller wrapped in an unchecked exception.
                throw new RuntimeException("Failed to deliver event", ex);
              }
            });
      }
    }
  }

  /** Group-based consumer: all polls of the group share a single offset. */
  public final class ConsumerGroup {
    private final Topic<T> topic;
    private long groupOffset = 0L;

    /**
     * Inner class, created as bus.new ConsumerGroup(name); the topic must already exist.
     */
    public ConsumerGroup(String topicName) {
      Topic<T> t = topics.get(topicName);
      if (t == null) throw new IllegalArgumentException("No such topic: " + topicName);
      this.topic = t;
    }

    /**
     * Copies the rest of the log, then keeps at most max events; a negative max throws.
     */
    public List<Event<T>> poll(int max) {
      List<Event<T>> all = topic.readFrom(groupOffset);
      List<Event<T>> take = all.stream().limit(max).collect(Collectors.toList());
      groupOffset += take.size();
      return take;
    }

    public long groupPosition() {
      return groupOffset;
    }
  }
}
