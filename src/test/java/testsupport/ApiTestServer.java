/*
 * Starts and resets the shared API server for Robolectric tests and pumps the main looper while a
 * test waits for its answers. reset gives each test fresh seeded data and no session: it closes
 * the game socket of the previous test's app, reseeds ServerState and clears the cookie jar if it
 * already exists. idleUntil checks its condition every 10 ms, idling the main looper between
 * checks, and fails the test after 60 s.
 */
package testsupport;

import android.os.Looper;

import app.net.api.ApiRegistry;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.github.nkzawa.socketio.client.Socket;
import com.nn.nnbdc.android.MyApp;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import server.ApiServer;
import server.ServerState;

import static org.robolectric.Shadows.shadowOf;

/**
 * The API server stand-in for tests: started once per JVM on the port that R.string.service_url
 * names. Call {@link #reset()} in @Before for a fresh seeded state and no logged-in session.
 */
public final class ApiTestServer {
    private ApiTestServer() {
    }

    /** The app of the last reset; each test runs in a new one. */
    private static MyApp lastApp;

    public static String start() {
        return ApiServer.start(ApiServer.DEFAULT_PORT);
    }

    /**
     * Starts the server if needed, reloads server-data.json and forgets the app's cookies. Closes the
     * game socket a previous test's app opened, so it does not (re)join the game server later.
     */
    public static void reset() {
        start();
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // Skipped on the first reset and when one test resets twice, since then there is no other
        // app whose socket could still be open.
        if (lastApp != null && lastApp != app) {
            try {
                // the backing field: the property's getter would open a socket
                Field field = MyApp.class.getDeclaredField("socket");
                field.setAccessible(true);
                Socket socket = (Socket) field.get(lastApp);
                if (socket != null) socket.close();
            } catch (ReflectiveOperationException e) {
                // A renamed field surfaces as a failed test rather than being ignored.
                throw new AssertionError(e);
            }
        }
        lastApp = app;
        ServerState.reset();
        // The jar is created lazily; it is cleared only if it already exists, so a reset never
        // creates it just to empty it. Clearing also empties the cookies saved in the preferences.
        if (ApiRegistry.cookieJar.isInitialized()) {
            ((PersistentCookieJar) ApiRegistry.cookieJar.getValue()).clear();
        }
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 60 s");
            // Server answers arrive on other threads and post to the main looper, so it is idled
            // after each check that fails.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Also runs when the condition held at once, so idleUntil { true } amounts to a single
        // idle of the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
