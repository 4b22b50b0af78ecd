/*
 * Starts the plain stand-ins of the servers the app calls, on this machine's loopback with ports
 * of their own, and points the app's settings (system properties, or the preference an SDK
 * reads) at them. The start (AppStart) and every test that starts the app (Game.start) run them;
 * the servers start once, the preference is written into the running application each time.
 */
package standins;

import android.content.Context;

import com.greedygame.android.core.helper.SharedPrefHelper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class Servers {
    /** The stats server and its fallback; answers from -Dstats.data (stubs/servers/data/stats.json). */
    public static StatsServer stats;
    public static StatsServer statsFallback;
    public static GreedyGameApi greedyGame;
    /** The connectivity probe; answers the status in -Dprobe.data (stubs/servers/data/probe.json). */
    public static ProbeServer probe;

    private Servers() {
    }

    public static synchronized void startAll() {
        if (stats == null) {
            try {
                JSONObject data = new JSONObject(read(System.getProperty("stats.data", "stubs/servers/data/stats.json")));
                stats = new StatsServer(data.getInt("status"));
                statsFallback = new StatsServer(data.getInt("fallbackStatus"));
                greedyGame = new GreedyGameApi(read("stubs/servers/data/greedygame.json"));
                probe = new ProbeServer(new JSONObject(read(System.getProperty("probe.data", "stubs/servers/data/probe.json"))).getInt("status"));
                ShareImageServer.start(200, ShareImageServer.data());
                // the URL a game hands to the cross-promotion engines (README: Cross-promotion ads);
                // the list's images are in the folder beside it with its name
                String list = System.getProperty("crosspromotion.data", "stubs/servers/data/crosspromotion.json");
                CrossPromotionServer crossPromotion = new CrossPromotionServer(read(list), new File(list.replaceFirst("\\.json$", "")));
                System.setProperty("jalebi.crosspromotion", crossPromotion.url());
                GameBackend.start();
            } catch (IOException | org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("jalebi.stats", stats.url());
            System.setProperty("jalebi.stats.fallback", statsFallback.url());
            System.setProperty("jalebi.probe", probe.url());
        }
        // the GreedyGame SDK reads its server from its "api_path" preference
        RuntimeEnvironment.getApplication().getSharedPreferences(SharedPrefHelper.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString("api_path", greedyGame.url()).commit();
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
