/*
 * Stand-in for the log server that EventBus.enableLogs mirrors published payloads to: not the real one.
 * It listens on loopback, takes POST /logs, prints each entry it gets on one line, answers 200,
 * and keeps the entries for a test to read. Started by hand: java stubs/logserver/LogServer.java <port>
 */
package logserver;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LogServer {
    private final HttpServer server;
    private final List<String> entries = new CopyOnWriteArrayList<>();

    public LogServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/logs", exchange -> {
            if (!exchange.getRequestMethod().equals("POST")) {
                exchange.sendResponseHeaders(405, -1);
            } else {
                String entry = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                entries.add(entry);
                System.out.println(entry);
                exchange.sendResponseHeaders(200, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public List<String> entries() {
        return entries;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new LogServer(Integer.parseInt(args[0]));
    }
}
