/*
 * Stand-in for the connectivity probe JalebiActivity.isInternetAvailable() calls (its walled-garden
 * URL, generate_204): records each request's path and answers the status it was given.
 */
package standins;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public final class ProbeServer {
    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();

    public ProbeServer(int status) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            synchronized (requests) {
                requests.add(exchange.getRequestURI().getPath());
            }
            System.out.println("[probe] GET " + exchange.getRequestURI().getPath() + " -> " + status);
            // A real generate_204 endpoint answers 204; this answers whichever status it was
            // given.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    /** The probe URL to give as jalebi.probe. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/generate_204";
    }

    /** The paths requested so far. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }
}
