/*
 * Stand-in for the stats server and its fallback (StatsController's STAT_SERVER_URL and
 * FALLBACK_STAT_SERVER): takes the posts to /stats/s, records the rows they carry (the "p" query
 * value, else each line of the body) and answers the status it was given.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class StatsServer {
    private final HttpServer server;
    private final int startStatus;
    private final List<String> rows = new ArrayList<>();
    private volatile int status;

    public StatsServer(int status) throws IOException {
        startStatus = status;
        this.status = status;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/stats/s", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers this status from now on. */
    public void answer(int status) {
        this.status = status;
    }

    /** The rows received so far, oldest first. */
    public synchronized List<String> rows() {
        return new ArrayList<>(rows);
    }

    /** Forgets the rows and answers the status it was started with again. */
    public synchronized void reset() {
        rows.clear();
        status = startStatus;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String p = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("p=")) {
                p = URLDecoder.decode(pair.substring(2), "UTF-8");
            }
        }
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        synchronized (this) {
            for (String row : (p.isEmpty() ? body : p).split("\n")) {
                if (!row.isEmpty()) {
                    rows.add(row);
                    System.out.println("[stats " + url() + "] " + row + " -> " + status);
                }
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
