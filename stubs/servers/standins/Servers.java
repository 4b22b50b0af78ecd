/*
 * Starts the plain stand-ins of the servers the app calls, on this machine's loopback with ports
 * of their own, and points the app's settings (system properties) at them. The start (AppStart)
 * runs them; a test starts the one it needs.
 */
package standins;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public final class Servers {

    private Servers() {
    }

    public static void startAll() {
        try {
            // the URL a game hands to the cross-promotion engines (README: Cross-promotion ads)
            File data = new File("stubs/servers/data");
            CrossPromotionServer crossPromotion = new CrossPromotionServer(
                    Files.readString(new File(data, "crosspromotion.json").toPath()), new File(data, "crosspromotion"));
            System.setProperty("jalebi.crosspromotion", crossPromotion.url());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
