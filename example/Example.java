/*
 * Builds a small program from the container, then publishes each command-line argument on the
 * "words" topic and reads the words back in four ways: a lambda subscriber, an annotated listener,
 * a pull consumer and a consumer group. Container.register and Container.start run before Example
 * is constructed, because its "name" and "greeter" fields name the registered string and the
 * scanned Greeter. Publishing ends before the consumer and the group are created, so both see
 * every argument.
 */
package example;

import com.selsarel.di.Container;
import com.selsarel.di.Inject;
import com.selsarel.di.Injectable;
import com.selsarel.di.Resolved;
import com.selsarel.eventbus.Event;
import com.selsarel.eventbus.EventBus;
import com.selsarel.eventbus.PullConsumer;
import com.selsarel.eventbus.Subscribe;

/** Runs the library's jobs; the payloads to publish are the arguments. */
public class Example extends Resolved {

    @Injectable("greeter")
    public static class Greeter {
        @Inject("name")
        String name;

        String greet() {
            return "hello, " + name;
        }
    }

    public static class Listener {
        @Subscribe(topic = "words")
        void onWord(String word) {
            System.out.println("listener got: " + word);
        }
    }

    @Inject("name")
    String name;

    @Inject("greeter")
    Greeter greeter;

    public static void main(String[] args) throws InterruptedException {
        Container.register("name", "selsarel");
        // The scan root "example" covers the nested Greeter, which is how the name "greeter" gets
        // something to resolve; false picks the class-path scan, as the JVM tests do.
        Container.start("example", false);
        Example example = new Example();
        System.out.println("injected name: " + example.name + ", greeter says: " + example.greeter.greet());

        // enableLogs is called only when the "logs" system property is set, and it gets that value
        // as given.
        String logs = System.getProperty("logs");
        if (logs != null) {
            EventBus.enableLogs(logs);
        }
        EventBus<String> bus = EventBus.getInstance();
        bus.createTopic("words");
        bus.subscribe("words", event -> System.out.println("subscriber got: " + event));
        bus.register(new Listener());
        for (String word : args) {
            bus.publish("words", word);
        }

        // As the bus tests show, a new consumer starts at offset 0, so with arguments "a b" this
        // poll returns both events and the position is 2.
        PullConsumer<String> consumer = bus.createConsumer("words");
        System.out.println("consumer polled: " + consumer.poll() + ", position " + consumer.position());
        // Rewinding to 0 makes the next poll return the same events again.
        consumer.seek(0);
        System.out.println("after seek(0): " + consumer.poll());

        EventBus<String>.ConsumerGroup group = bus.new ConsumerGroup("words");
        // With three arguments max is 2, so the first group poll takes two events and the second
        // takes the last one, leaving position 3; with zero or one argument max is 1 rather than 0
        // or below.
        int max = Math.max(1, args.length - 1);
        System.out.println("group poll(" + max + "): " + group.poll(max));
        System.out.println("group poll(" + max + "): " + group.poll(max) + ", position " + group.groupPosition());

        if (logs != null) {
            Thread.sleep(1000); // lets the daemon threads' posts reach the log server
        }
    }
}
