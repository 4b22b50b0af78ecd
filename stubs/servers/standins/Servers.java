/*
 * Starts the plain stand-ins of the servers the app calls, on this machine's loopback with ports
 * of their own, and points the app's settings (system properties, or the preference an SDK
 * reads) at them. The start (AppStart)
 * runs them; a test starts the one it needs.
 */
package standins;

import android.content.Context;

import com.greedygame.android.core.helper.SharedPrefHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class Servers {

    private Servers() {
    }

    public static void startAll() {
        // the GreedyGame SDK reads its server from its "api_path" preference; the application
        // and its preferences exist already when the start calls this
        GreedyGameApi greedyGame = new GreedyGameApi(data("greedygame.json"));
        RuntimeEnvironment.getApplication().getSharedPreferences(SharedPrefHelper.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString("api_path", greedyGame.url()).commit();
    }

    private static String data(String name) {
        try {
            return Files.readString(Path.of("stubs/servers/data", name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
