/*
 * Starts the plain stand-ins of the servers the app calls, on this machine's loopback with ports
 * of their own, and points the app's settings (system properties) at them. The start (AppStart)
 * runs them; a test starts the one it needs.
 */
package standins;

public final class Servers {

    private Servers() {
    }

    public static void startAll() {
        GameBackend.start();
    }
}
