/*
 * Starts the plain stand-ins of the servers the app calls, on this machine's loopback with ports
 * of their own, and points the app's settings (system properties) at them. The start (AppStart)
 * and every test that starts the app (Game.start) run them, once.
 */
package standins;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class Servers {
    /** The stats server and its fallback; answers from -Dstats.data (stubs/servers/data/stats.json). */
    public static StatsServer stats;
    public static StatsServer statsFallback;

    private Servers() {
    }

    public static synchronized void startAll() {
        if (stats != null) {
            return;
        }
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(
                    System.getProperty("stats.data", "stubs/servers/data/stats.json"))), StandardCharsets.UTF_8));
            stats = new StatsServer(data.getInt("status"));
            statsFallback = new StatsServer(data.getInt("fallbackStatus"));
        } catch (IOException | org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("jalebi.stats", stats.url());
        System.setProperty("jalebi.stats.fallback", statsFallback.url());
    }
}
