package com.dorrevik.habaru;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * A test's own Firebase data, a feed server on 127.0.0.1 and a bounded wait for Volley's answers.
 */
final class Fixtures {

    /**
     * Has the Firebase stand-in read this JSON, written with ' for ".
     */
    static void firebase(String json) throws IOException {
        File file = File.createTempFile("firebase", ".json");
        file.deleteOnExit();
        // Every ' becomes ", so {'a':'b'} is written as {"a":"b"}. A ' inside a value is turned as
        // well.
        Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        // A later call replaces the property, so the next activity started reads the newest data.
        System.setProperty("firebase.data", file.getPath());
    }

    /**
     * Serves each path's body, given in pairs; any other path answers 404.
     */
    static HttpServer serve(String... pathsAndBodies) throws IOException {
        final Map<String, String> bodies = new HashMap<String, String>();
        // Arguments must come in pairs. An odd count throws ArrayIndexOutOfBoundsException on the
        // last path.
        for (int i = 0; i < pathsAndBodies.length; i += 2) {
            bodies.put(pathsAndBodies[i], pathsAndBodies[i + 1]);
        }
        // Port 0 takes any free port, which url() reads back. Backlog 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = bodies.get(exchange.getRequestURI().getPath());
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body, which covers both 404s and empty bodies.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Runs the main looper until done, for ten seconds at most.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms is about ten seconds. It returns without failing when time runs out,
        // so the caller's assertions report it.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Volley's responses are posted to the main looper, which runs here only when idled.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
