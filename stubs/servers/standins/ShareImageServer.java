/*
 * Stands in for the share-image promotion server that ShareCrossPromotionAds asks for the image to
 * share (GET getimage?id&lan). It answers every request with the status and JSON it was given (the
 * start gives it -Dshareimage.data or stubs/servers/data/share-image.json), with "{server}" in the
 * JSON replaced by its own address, and keeps (and prints) the query of each request it received.
 */
package standins;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShareImageServer {

    /** The setting (system property) the app reads the endpoint from. */
    public static final String SETTING = "jalebi.shareimage";

    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server;

    private ShareImageServer() {
    }

    /** The JSON the start serves: -Dshareimage.data, or stubs/servers/data/share-image.json. */
    public static String data() {
        try {
            return new String(Files.readAllBytes(Paths.get(System.getProperty("shareimage.data", "stubs/servers/data/share-image.json"))),
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts (or restarts) the stand-in answering with this status and JSON, and points the setting at it. */
    public static synchronized void start(int status, String json) {
        stop();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        byte[] body = json.replace("{server}", address).getBytes(StandardCharsets.UTF_8);
        server.createContext("/getimage", exchange -> {
            requests.add(exchange.getRequestURI().getRawQuery());
            System.out.println("[share-image] GET " + exchange.getRequestURI() + " -> " + status);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty(SETTING, address + "/getimage?");
    }

    /** The queries received, oldest first. */
    public static List<String> requests() {
        return new ArrayList<>(requests);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        requests.clear();
    }
}
