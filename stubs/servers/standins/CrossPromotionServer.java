/*
 * Stands in for the cross-promotion servers: the JSON endpoint that lists the promoted apps (the
 * URL a game hands to CrossPromotionAds / RewardedCrossPromotionAds.initialize) and the host of
 * their icons and banners. GET /crosspromotion answers the JSON it was given, with "{host}"
 * replaced by its own address so the image and store links point back at it; GET /images/<name>
 * answers that file of the image folder it was given; anything else is 404. The requests received
 * are printed and kept in requests().
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CrossPromotionServer {

    private final HttpServer server;
    private final String host;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public CrossPromotionServer(String json, File images) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        byte[] list = json.replace("{host}", host).getBytes(StandardCharsets.UTF_8);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path);
            File image = new File(images, path.substring(path.lastIndexOf('/') + 1));
            if (path.equals("/crosspromotion")) {
                answer(exchange, 200, "application/json", list);
            } else if (path.startsWith("/images/") && image.isFile()) {
                answer(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            } else {
                answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    /** The endpoint's URL, as a game gives it to initialize. */
    public String url() {
        return host + "/crosspromotion";
    }

    /** "GET /path" of each request received, in order. */
    public List<String> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        System.out.println("[cross-promotion server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
