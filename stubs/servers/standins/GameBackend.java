/*
 * Stands in for the game's backend (RetrofitClient.BASE_URL, read from the system property
 * "jalebi.backend"): player sign-up and referrals, Facebook ids, daily challenges and rewarded
 * installs. It answers from the data it is given (stubs/servers/data/backend.json for the start,
 * or JSON a test passes), keeps the players, referrals and offers it was told about, and records
 * every request it receives. Files beside the data file are served under /files/.
 */
package standins;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GameBackend {

    static final Path DATA = Paths.get("stubs", "servers", "data", "backend.json");

    private static GameBackend running;

    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private JsonObject data;
    private final Map<String, JsonObject> players = new HashMap<>();
    private final Set<String> startedOffers = new HashSet<>();
    private final Set<String> rewardedOffers = new HashSet<>();

    private GameBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the backend once for this JVM with the start's data file, and points the app at it.
     */
    public static synchronized GameBackend start() {
        if (running == null) {
            try {
                running = new GameBackend();
                running.use(new String(Files.readAllBytes(DATA), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("jalebi.backend", running.url());
        }
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Answers from this JSON from now on, forgetting players, offers and requests so far. */
    public synchronized GameBackend use(String json) {
        data = JsonParser.parseString(json.replace("{backend}", url())).getAsJsonObject();
        players.clear();
        startedOffers.clear();
        rewardedOffers.clear();
        requests.clear();
        for (JsonElement player : data.getAsJsonArray("players")) {
            players.put(player.getAsJsonObject().get("id").getAsString(), player.getAsJsonObject());
        }
        return this;
    }

    /** The requests received, as "METHOD /path?query". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        System.out.println("[backend] " + exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        Map<String, String> q = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        if (path.startsWith("/files/")) {
            Path file = DATA.resolveSibling(path.substring("/files/".length())).normalize();
            if (!file.startsWith(DATA.getParent()) || !Files.isRegularFile(file)) {
                send(exchange, 404, "application/octet-stream", new byte[0]);
            } else {
                send(exchange, 200, "image/png", Files.readAllBytes(file));
            }
            return;
        }
        int[] httpStatus = {200};
        Object answer;
        synchronized (this) {
            answer = answer(path.substring(1), q, httpStatus);
        }
        if (answer == null) {
            send(exchange, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, httpStatus[0], "application/json",
                    new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String endpoint, Map<String, String> q, int[] httpStatus) {
        String id = q.get("id");
        switch (endpoint) {
            case "register":
                if (id == null) {
                    return status(400, "Player id missing");
                }
                players.put(id, profile(q));
                return status(200, "Registered");
            case "validatereferral":
                String referrer = q.get("referralId");
                if (id == null || referrer == null || referrer.equals(id) || !players.containsKey(referrer)) {
                    return status(404, "Referral not found");
                }
                if (players.containsKey(id)) {
                    return status(409, "Player already registered");
                }
                JsonObject player = profile(q);
                player.addProperty("referredBy", referrer);
                player.addProperty("referralType", q.get("type"));
                players.put(id, player);
                return status(200, "Referral accepted");
            case "addfacebook":
                JsonObject known = players.get(q.get("uid"));
                if (known == null) {
                    return status(404, "Player not found");
                }
                known.addProperty("fbid", q.get("fbid"));
                return status(200, "Facebook added");
            case "getdailychallenge":
                JsonArray challenges = new JsonArray();
                for (JsonElement challenge : data.getAsJsonArray("dailyChallenges")) {
                    if (challenge.getAsJsonObject().get("language").getAsString().equals(q.get("lan"))) {
                        challenges.add(challenge);
                    }
                }
                return challenges;
            case "incentiveapps2":
                JsonObject offers = data.getAsJsonObject("incentiveTexts").deepCopy();
                offers.addProperty("statusCode", 0);
                offers.addProperty("statusMessage", "OK");
                offers.add("incentiveApps", data.getAsJsonArray("incentiveApps"));
                return offers;
            case "incentivestart":
                String offer = id + " " + q.get("package");
                if (offer(q.get("package")) == null) {
                    return status(404, "Offer not found");
                }
                if (rewardedOffers.contains(offer)) {
                    httpStatus[0] = 409;
                    return status(409, "Reward already claimed");
                }
                startedOffers.add(offer + " " + q.get("type"));
                return status(200, "Offer started");
            case "validateincentiveapps":
                if (!startedOffers.remove(id + " " + q.get("package") + " " + q.get("type"))) {
                    httpStatus[0] = 409;
                    return status(409, "No offer started for this app");
                }
                rewardedOffers.add(id + " " + q.get("package"));
                JsonObject app = offer(q.get("package"));
                JsonObject reward = status(200, "Reward granted");
                for (String key : new String[]{"jalebies", "hints", "duration"}) {
                    reward.add(key, app.get(key));
                }
                return reward;
            default:
                return null;
        }
    }

    private JsonObject offer(String packageName) {
        for (JsonElement app : data.getAsJsonArray("incentiveApps")) {
            if (app.getAsJsonObject().get("id").getAsString().equals(packageName)) {
                return app.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject profile(Map<String, String> q) {
        JsonObject player = new JsonObject();
        for (String key : new String[]{"id", "email", "name", "image", "key"}) {
            if (q.containsKey(key)) {
                player.addProperty(key, q.get(key));
            }
        }
        return player;
    }

    private static JsonObject status(int code, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("statusCode", code);
        status.addProperty("statusMessage", message);
        return status;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
