/*
 * Stands in for the GreedyGame ad server, the SDK's API base (the "api_path" preference): answers
 * <base>/<segment> with the JSON given for that segment (404 for others) and records each request
 * received as "METHOD /path body", printed as [server] ... for a run to see.
 */
package standins;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class GreedyGameApi {

    private final HttpServer server;
    private final List<String> received = new ArrayList<>();

    public GreedyGameApi(String answers) {
        try {
            JSONObject bySegment = new JSONObject(answers);
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("[server] " + request);
                synchronized (received) {
                    received.add(request);
                    received.notifyAll();
                }
                Object answer = bySegment.opt(exchange.getRequestURI().getPath().substring(1));
                byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        server.start();
    }

    /** The base URL to give as "api_path". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The requests received so far, after waiting up to 10 s for at least count of them. */
    public List<String> received(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        synchronized (received) {
            while (received.size() < count && System.currentTimeMillis() < end) {
                received.wait(end - System.currentTimeMillis());
            }
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
