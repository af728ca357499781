package flipboard.app;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.Callable;

import flipboard.service.FlipboardManager;
import flipboard.stubs.server.FlapServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the tests run it (src/test/resources/robolectric.properties names it): before the
 * app's own start, a fresh stand-in API server is started and the app's server_baseurl and
 * adserver_baseurl settings point at it, so the manager's first requests already go there.
 */
public class TestApp extends FlipboardApplication {
    public static FlapServer server;

    @Override
    public void onCreate() {
        if (server != null) {
            server.stop();
        }
        try {
            server = FlapServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        getSharedPreferences("flipboard_settings", MODE_PRIVATE).edit()
                .putString("server_baseurl", server.baseUrl())
                .putString("adserver_baseurl", server.baseUrl())
                .commit();
        // every test's app starts its own manager
        FlipboardManager.instance = null;
        super.onCreate();
    }

    /** Runs the main looper until the condition holds: the app's requests answer on their own threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Starts the activity as the system would, once the app has its config. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        waitFor(() -> FlipboardManager.instance.isConfigLoaded());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The activity that the given one started, started in turn; null when it started none. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }
}
