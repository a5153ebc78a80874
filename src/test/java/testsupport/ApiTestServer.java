package testsupport;

import android.os.Looper;

import app.net.api.ApiRegistry;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;

import java.util.function.BooleanSupplier;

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

    public static String start() {
        return ApiServer.start(ApiServer.DEFAULT_PORT);
    }

    /** Starts the server if needed, reloads server-data.json and forgets the app's cookies. */
    public static void reset() {
        start();
        ServerState.reset();
        if (ApiRegistry.cookieJar.isInitialized()) {
            ((PersistentCookieJar) ApiRegistry.cookieJar.getValue()).clear();
        }
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
