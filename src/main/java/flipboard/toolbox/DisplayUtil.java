package flipboard.toolbox;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import flipboard.util.Log;

/**
 * Screen, view, keyboard, intent and device helpers shared by the app. The display metrics are set
 * by FlipboardManager when it starts.
 */
public final class DisplayUtil {

    public static DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Log traceLog = Log.get("trace");

    private DisplayUtil() {
    }

    /*
     * Sizes
     */

    public static int dpToPx(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int scaleDimension(float dimension, Context context) {
        return Math.round(dimension * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        return displayMetrics.heightPixels;
    }

    /** The smaller side of the screen in dp. */
    public static float getScreenSizeDp() {
        return Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / displayMetrics.density;
    }

    /** The shorter side of the activity's display. */
    public static int getDisplayWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /** The longer side of the activity's display. */
    public static int getDisplayLength(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** The navigation bar height for an orientation (Configuration.ORIENTATION_PORTRAIT or _LANDSCAPE). */
    public static float getNavigationBarHeight(Activity activity, int orientation) {
        Resources resources = activity.getResources();
        String name = orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape";
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** The height left to the activity's content below the status bar. */
    public static int getContentHeight(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        if (content != null && content.getHeight() > 0) {
            return content.getHeight();
        }
        return getScreenHeight() - getStatusBarHeight(activity);
    }

    public static int getScreenOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    public static String measureSpecModeName(int mode) {
        switch (mode) {
            case View.MeasureSpec.EXACTLY:
                return "EXACTLY";
            case View.MeasureSpec.AT_MOST:
                return "AT_MOST";
            case View.MeasureSpec.UNSPECIFIED:
                return "UNSPECIFIED";
            default:
                return "mode " + mode;
        }
    }

    /*
     * Views
     */

    /** Changes a view's visibility only when it differs, so an unchanged view is not laid out again. */
    public static void setVisibility(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void setText(TextView textView, CharSequence text) {
        textView.setText(text);
    }

    public static void setText(TextView textView, int resId) {
        textView.setText(resId);
    }

    /** Shows the text, or hides the view when there is none. */
    public static void setTextOrGone(TextView textView, CharSequence text) {
        if (text == null || text.length() == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    public static void setLayerType(View view, int layerType) {
        view.setLayerType(layerType, null);
    }

    public static void setMaskColor(View mediaView, int color) {
        mediaView.setForeground(new ColorDrawable(color));
    }

    public static void applyPadding(View view, int padding) {
        view.setPadding(padding, padding, padding, padding);
    }

    /** Sets paint flags for smooth text: antialiased, subpixel positioned, with linear text. */
    public static void setupPaint(Paint paint) {
        paint.setFlags(paint.getFlags() | Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG);
    }

    /** The view's location on screen. */
    public static int[] getLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /** The view's location relative to an ancestor, written into location (or a new array when null). */
    public static int[] getRelativeLocation(View view, View ancestor, int[] location) {
        if (location == null) {
            location = new int[2];
        }
        int[] viewOnScreen = getLocation(view);
        int[] ancestorOnScreen = getLocation(ancestor);
        location[0] = viewOnScreen[0] - ancestorOnScreen[0];
        location[1] = viewOnScreen[1] - ancestorOnScreen[1];
        return location;
    }

    public static boolean isEventInside(MotionEvent event, Rect rect) {
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    public static boolean isEventInside(MotionEvent event, View view) {
        int[] location = getLocation(view);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return isEventInside(event, rect);
    }

    /** True when the view is shown and some of it lies on the screen. */
    public static boolean isOnScreen(View view) {
        if (!view.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        return view.getGlobalVisibleRect(rect);
    }

    public static boolean containsView(ViewGroup group, View view) {
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == group) {
                return true;
            }
        }
        return false;
    }

    /** The nearest ancestor of the view that is of the given class, or null. */
    @SuppressWarnings("unchecked")
    public static <T> T findAncestor(View view, Class<T> type) {
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (type.isInstance(parent)) {
                return (T) parent;
            }
        }
        return null;
    }

    /** The visible views beside the path from view up to container (the view's siblings at each level). */
    public static List<View> getSiblingViews(View view, ViewGroup container) {
        List<View> siblings = new ArrayList<>();
        View child = view;
        while (child != container && child.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View sibling = parent.getChildAt(i);
                if (sibling != child && sibling.getVisibility() == View.VISIBLE) {
                    siblings.add(sibling);
                }
            }
            child = parent;
        }
        return siblings;
    }

    /** Hides the siblings of the path from view up to container, or shows them again. */
    public static void setSiblingsVisibility(View view, ViewGroup container, boolean visible) {
        View child = view;
        while (child != container && child.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View sibling = parent.getChildAt(i);
                if (sibling != child) {
                    sibling.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
            }
            child = parent;
        }
    }

    /** A shake of the view from side to side, to point at a wrong entry. */
    public static Animator createShakeAnimator(View view) {
        float distance = dpToPx(8f, view.getContext());
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0, distance, -distance, distance, -distance, distance / 2, -distance / 2, 0);
        animator.setDuration(400);
        return animator;
    }

    /*
     * Contexts, keyboard and clipboard
     */

    /** The activity behind a context, unwrapping context wrappers; null when there is none. */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Activity activity, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    /*
     * Intents and packages
     */

    public static boolean canHandleIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** True for a build that came with the system image. */
    public static boolean isPreinstalledBuild(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void openUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * A chooser for the apps other than this one that view the url, leaving out the blacklisted
     * packages; null when no such app is installed.
     */
    public static Intent getViewWithAppIntent(Context context, String url, String title, List<String> blacklist) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<Intent> targets = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(view, 0)) {
            String packageName = info.activityInfo.packageName;
            if (packageName.equals(context.getPackageName()) || (blacklist != null && blacklist.contains(packageName))) {
                continue;
            }
            Intent target = new Intent(view);
            target.setClassName(packageName, info.activityInfo.name);
            targets.add(target);
        }
        if (targets.isEmpty()) {
            return null;
        }
        Intent chooser = Intent.createChooser(targets.remove(0), title);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Intent[targets.size()]));
        return chooser;
    }

    public static void runJavascript(WebView webView, String script) {
        webView.evaluateJavascript(script, null);
    }

    /**
     * The web view's default user agent with the characters that can't go in a header taken out,
     * and whether any were; the agent is null when no web view is available.
     */
    public static Pair<String, Boolean> getDefaultUserAgent(Context context) {
        String agent;
        try {
            agent = WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            return new Pair<>(null, false);
        }
        if (agent == null) {
            return new Pair<>(null, false);
        }
        StringBuilder sb = new StringBuilder(agent.length());
        for (int i = 0; i < agent.length(); i++) {
            char c = agent.charAt(i);
            if (c >= 0x20 && c < 0x7f) {
                sb.append(c);
            }
        }
        return new Pair<>(sb.toString(), sb.length() != agent.length());
    }

    /*
     * Device
     */

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard.isKeyguardLocked();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceInfo(Context context) {
        return Format.format("%s %s, Android %s (%s), %dx%d", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT, getScreenWidth(), getScreenHeight());
    }

    /** The cache folders that earlier versions kept (they are deleted on start). */
    public static File getCacheDir(Context context, String location) {
        if (location.equals("external")) {
            return context.getExternalCacheDir();
        }
        return context.getCacheDir();
    }

    /** The bytes a file or folder takes on disk: each file's length rounded up to whole blocks. */
    public static long sizeOnDisk(File file) {
        return sizeOnDisk(file, new StatFs(file.getPath()).getBlockSizeLong());
    }

    private static long sizeOnDisk(File file, long blockSize) {
        if (file.isDirectory()) {
            long size = 0;
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    size += sizeOnDisk(child, blockSize);
                }
            }
            return size;
        }
        return (file.length() + blockSize - 1) / blockSize * blockSize;
    }

    /*
     * Threads
     */

    public static boolean isOnUiThread(String message) {
        boolean onUiThread = Looper.myLooper() == Looper.getMainLooper();
        if (!onUiThread) {
            Log.main.warning("not on the UI thread: %s", message);
        }
        return onUiThread;
    }

    /** Runs the runnable now when on the main thread, else posts it there. */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postDelayed(long delayMillis, Runnable runnable) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /** A pool of up to four background threads named after the pool, idle ones ending after a minute. */
    public static ThreadPoolExecutor createExecutor(String name) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(name));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /** Writes a trace point to the "trace" log. */
    public static void trace(String message) {
        traceLog.debug("%s", message);
    }

    /*
     * Text
     */

    public static String concat(String a, String b) {
        return a + b;
    }

    /** The web links in the text that are longer than minLength characters, in order, each once. */
    public static Set<String> findUrls(String text, int minLength) {
        Set<String> urls = new LinkedHashSet<>();
        Matcher matcher = android.util.Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            if (url.length() > minLength) {
                urls.add(url);
            }
        }
        return urls;
    }

    /** Warns in the log about text that still holds markup or entities. */
    public static void checkText(String text) {
        if (text.indexOf('<') >= 0 || text.matches("(?s).*&#?\\w+;.*")) {
            Log.main.warning("text still holds markup: %s", text);
        }
    }

    public static int blendColors(int color1, int color2) {
        // The two colors are mixed by their alpha: the first laid over the second
        float alpha = ((color1 >>> 24) & 0xff) / 255f;
        int r = Math.round(((color1 >> 16) & 0xff) * alpha + ((color2 >> 16) & 0xff) * (1 - alpha));
        int g = Math.round(((color1 >> 8) & 0xff) * alpha + ((color2 >> 8) & 0xff) * (1 - alpha));
        int b = Math.round((color1 & 0xff) * alpha + (color2 & 0xff) * (1 - alpha));
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }
}
