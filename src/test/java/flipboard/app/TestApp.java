package flipboard.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import flipboard.activities.CreateAccountActivity;
import flipboard.gui.TextHost;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AppStateHelper;
import standin.server.FlapServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the tests run it (src/test/resources/robolectric.properties names it): before the
 * app's own start, a fresh stand-in API server is started and the app's server_baseurl,
 * adserver_baseurl and issue_tracker_baseurl settings point at it, so the manager's first requests
 * already go there.
 */
public class TestApp extends FlipboardApplication {
    public static FlapServer server;
    private static final List<Activity> SHOWN = new ArrayList<>();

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
                .putString("issue_tracker_baseurl", server.baseUrl())
                .commit();
        // a device has an id; Robolectric's has none
        android.provider.Settings.Secure.putString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "robolectric-device");
        // a device announces its connection as a sticky broadcast, which a receiver gets as it registers; Robolectric sends none
        sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // the windows of the last test's activities go with its process (and their frames with its main looper's
        // messages), so late answers to its requests lay out none of them
        try {
            for (Activity shown : SHOWN) {
                Object root = View.class.getMethod("getViewRootImpl").invoke(shown.getWindow().getDecorView());
                if (root != null) {
                    java.lang.reflect.Field scheduled = root.getClass().getDeclaredField("mTraversalScheduled");
                    scheduled.setAccessible(true);
                    scheduled.setBoolean(root, false);
                    java.lang.reflect.Method die = root.getClass().getDeclaredMethod("die", boolean.class);
                    die.setAccessible(true);
                    die.invoke(root, true);
                }
            }
            SHOWN.clear();
            // the last test's timers go with its process too: its manager's (its user's state upload, 5 s after a
            // change, would put that user's sections, the cover stories left out, on this test's server), those of
            // its manager's background-tasks thread (which fire as the clock moves on), and those on Rx's computation
            // threads (its sections save their items a second after they change, and would write them, with its
            // server's addresses, into this test's item cache)
            if (FlipboardManager.instance != null) {
                FlipboardManager.instance.timer.cancel();
                ((android.os.Handler) field(FlipboardManager.class, "timedHandler").get(FlipboardManager.instance)).getLooper().quit();
            }
            Object pool = field(rx.schedulers.Schedulers.computation().getClass(), "pool").get(rx.schedulers.Schedulers.computation());
            for (Object loop : (Object[]) field(pool.getClass(), "eventLoops").get(pool)) {
                Object executor = field(rx.internal.schedulers.NewThreadWorker.class, "executor").get(loop);
                for (Runnable timer : ((java.util.concurrent.ThreadPoolExecutor) executor).getQueue()) {
                    ((java.util.concurrent.Future<?>) timer).cancel(false);
                }
            }
            // every test's app starts its own manager, and with no activity shown yet (as a new process)
            FlipboardManager.instance = null;
            clearStatic(AppStateHelper.class, "instance");
            // and, as a new process, its own section item caches in its own cache directory (not an earlier test's items)
            clearStatic(flipboard.io.SectionItemCache.class, "itemCache");
            clearStatic(flipboard.io.SectionItemCache.class, "sidebarCache");
            // and its own screenshot pool (an earlier test's bitmaps and canvases went with its process)
            clearStatic(flipboard.app.flipping.ScreenshotPool.class, "instance");
            // and its own file provider roots (the provider keeps the roots it first read, in an earlier test's data directory)
            ((java.util.Map<?, ?>) field(android.support.v4.content.FileProvider.class, "sCache").get(null)).clear();
            // and no experiment groups yet (the server assigns them as a user signs in)
            clearStatic(flipboard.abtest.Experiments.class, "serverExperiments");
            clearStatic(flipboard.abtest.Experiments.class, "clientTestExperiments");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // a device's clock has run since boot; Robolectric's starts near zero, where a section updated at 0 looks fresh
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofHours(1));
        super.onCreate();
        // as a new process, the share helper works with this app's manager: it keeps, in a final field, the one
        // there was as it loaded, which an earlier test's app made
        try {
            java.lang.reflect.Field manager = flipboard.util.SocialHelper.class.getDeclaredField("flipboardManager");
            java.lang.reflect.Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            unsafe.putObjectVolatile(unsafe.staticFieldBase(manager), unsafe.staticFieldOffset(manager), FlipboardManager.instance);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clearStatic(Class<?> type, String name) throws ReflectiveOperationException {
        field(type, name).set(null, null);
    }

    private static java.lang.reflect.Field field(Class<?> type, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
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
        SHOWN.add(activity);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The activity that the given one started, started in turn; null when it started none. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : open(next);
    }

    /** Taps the entry of the title on the home, once it shows, and starts the screen it opens. */
    public static Activity openFromHome(Activity home, String title) throws Exception {
        waitFor(() -> texts(home.getWindow().getDecorView()).contains(title));
        click(home.getWindow().getDecorView(), title);
        return follow(home);
    }

    /** Starts the activity that the intent names. */
    public static Activity open(Intent intent) throws Exception {
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Signs in through the manager as the sign-in screen does, and waits for the answer. */
    public static FlipboardManager.LoginMessage signIn(String username, String password) throws Exception {
        AtomicReference<FlipboardManager.LoginMessage> result = new AtomicReference<>();
        waitFor(() -> FlipboardManager.instance.isConfigLoaded());
        FlipboardManager.instance.login(username, password, false, (manager, message, arg) -> {
            if (message == FlipboardManager.LoginMessage.SUCCEEDED || message == FlipboardManager.LoginMessage.FAILED) {
                result.set(message);
            }
        });
        waitFor(() -> result.get() != null);
        if (result.get() == FlipboardManager.LoginMessage.SUCCEEDED) {
            // the sign-in screen ends the first launch of a user who signs in
            FlipboardManager.instance.finishFirstLaunch();
        }
        return result.get();
    }

    /** Fills in the sign-up screen that the intent starts (null: as a user opens it) and taps create. */
    public static CreateAccountActivity signUp(Intent intent, String name, String email, String password) throws Exception {
        CreateAccountActivity signUp = start(CreateAccountActivity.class, intent);
        ((TextView) signUp.findViewById(R.id.create_account_edit_fullname)).setText(name);
        ((TextView) signUp.findViewById(R.id.create_account_edit_email)).setText(email);
        ((TextView) signUp.findViewById(R.id.create_account_edit_password)).setText(password);
        signUp.findViewById(R.id.create_button).performClick();
        return signUp;
    }

    /** The texts that the visible views under the view show, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (View shown : views(view, View.class)) {
            CharSequence text = text(shown);
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        return texts;
    }

    /** The text a view shows: a text view's, or that of the app's own text views (TextHost). */
    private static CharSequence text(View view) {
        return view instanceof TextView ? ((TextView) view).getText() : view instanceof TextHost ? ((TextHost) view).getText() : null;
    }

    /** Taps the visible text view that shows the text, as a user would: its nearest clickable view or its row in a list. */
    public static void click(View root, String text) {
        View view = null;
        for (View candidate : views(root, View.class)) {
            if (view == null && text(candidate) != null && text.contentEquals(text(candidate))) {
                view = candidate;
            }
        }
        if (view == null) {
            throw new AssertionError("no view shows " + text + " among " + texts(root));
        }
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Long-presses the item that shows the text on the section screen, as a user holds a finger on it. */
    public static void longPress(Activity section, String text) throws Exception {
        TestApp.waitFor(() -> TestApp.texts(section.getWindow().getDecorView()).contains(text));
        android.view.View view = TestApp.views(section.getWindow().getDecorView(), android.view.View.class).stream()
                .filter(shown -> shown instanceof flipboard.gui.TextHost && text.contentEquals(((flipboard.gui.TextHost) shown).getText())).findFirst().get();
        while (!view.isLongClickable()) {
            view = (android.view.View) view.getParent();
        }
        assertTrue(view.performLongClick());
    }

    /** The visible views of the type under the view, in layout order. */
    public static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> views = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return views;
        }
        if (type.isInstance(view)) {
            views.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return views;
    }

    /**
     * Flips the pages forward as a user's upward drag does (leftward where they flip sideways, as on a tablet), and
     * draws the flip engine's frames until its flips have ended: Robolectric has no EGL, so the GL thread that calls
     * the renderer on a device never runs, and the test calls it instead with a GL that draws nothing. While loaded
     * pages are still being laid in, the section's loading page stands where they go: a flip onto it lands back on the
     * page it left once the first of them replaces it, so the drag waits until that page is gone.
     */
    public static void flipNext(flipboard.app.flipping.FlipTarget flip) throws Exception {
        waitFor(() -> !(flip.getFlippableChildAt(flip.getCurrentViewIndex() + 1) instanceof flipboard.gui.section.LoadingPageView));
        long time = android.os.SystemClock.uptimeMillis();
        boolean up = flip.isVertical();
        float across = (up ? flip.getWidth() : flip.getHeight()) / 2f;
        float along = up ? flip.getHeight() : flip.getWidth();
        flip.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, up ? across : along * 0.8f, up ? along * 0.8f : across, 0));
        for (int i = 1; i <= 5; i++) {
            float at = along * (0.8f - 0.12f * i);
            flip.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + i * 10, android.view.MotionEvent.ACTION_MOVE, up ? across : at, up ? at : across, 0));
        }
        flip.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 60, android.view.MotionEvent.ACTION_UP, up ? across : along * 0.2f, up ? along * 0.2f : across, 0));
        int[] textures = {0};
        javax.microedition.khronos.opengles.GL10 gl = (javax.microedition.khronos.opengles.GL10) java.lang.reflect.Proxy.newProxyInstance(
                javax.microedition.khronos.opengles.GL10.class.getClassLoader(), new Class<?>[]{javax.microedition.khronos.opengles.GL10.class}, (proxy, method, args) -> {
                    if (method.getName().equals("glGenTextures")) {
                        for (int i = 0; i < (Integer) args[0]; i++) {
                            ((int[]) args[1])[(Integer) args[2] + i] = ++textures[0];
                        }
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : type == float.class ? (Object) 0f : null;
                });
        waitFor(() -> {
            flip.getRenderer().onDrawFrame(gl);
            return flip.getState() == flipboard.app.flipping.FlipView2.State.IDLE;
        });
    }
}
