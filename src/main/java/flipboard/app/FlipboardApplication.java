package flipboard.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.bugsnag.android.Bugsnag;
import com.flipboard.bridge.WebViewBridge;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import flipboard.app.flipping.FlipUtil;
import flipboard.app.flipping.PageDecoration;
import flipboard.json.JsonUtils;
import flipboard.model.SectionPageTemplate;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.util.Log;

/**
 * The application: it decides between the phone and the tablet layouts, counts the launches and
 * starts the app's services.
 */
public class FlipboardApplication extends Application {
    public static FlipboardApplication instance;
    /** A debuggable build (the manifest's debuggable flag). */
    public static boolean debugBuild;

    /** When this build was made; a device clock before it is wrong. */
    private static final long BUILD_TIME = 1735689600000L; // 2025-01-01 UTC

    private static final CountDownLatch initialized = new CountDownLatch(1);

    /** The device has a tablet-sized screen. */
    public boolean isTablet;
    /** The tablet layouts are used: on a tablet, unless the app mode setting says otherwise. */
    public boolean isTabletLayout;
    public boolean isPortraitOrientationAllowed = true;
    public boolean isDeviceCapable = true;
    public boolean alternateStartFlow;
    public boolean useFavoritesFolders;
    public boolean skipSheetTransform;
    public int screenWidth;
    public int screenHeight;
    /** How long onCreate took, in ms; reported once with the first section shown, then 0. */
    public long startupDuration;
    public String cachedAppVersion;
    /** Every section page template that the templates asset holds. */
    public List<SectionPageTemplate> sectionLayouts = Collections.emptyList();
    /** The templates that are valid and made for this screen's size. */
    public List<SectionPageTemplate> validTemplates = Collections.emptyList();

    @Override
    public void onCreate() {
        long start = SystemClock.elapsedRealtime();
        super.onCreate();
        instance = this;
        debugBuild = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        isTablet = getResources().getBoolean(R.bool.is_tablet);
        SharedPreferences prefs = getSharedPreferences("flipboard_settings", MODE_PRIVATE);
        loadAppModeSettings(prefs);
        // the locale chosen in settings (its dialog restarts the app) stands for the device's from the start
        String localeOverride = prefs.getString("locale_override", null);
        if (localeOverride != null) {
            String[] parts = localeOverride.split("_");
            Locale.setDefault(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
            Configuration config = getResources().getConfiguration();
            config.locale = Locale.getDefault();
            getResources().updateConfiguration(config, metrics);
        }
        if (!prefs.contains("first_launch_time")) {
            prefs.edit().putLong("first_launch_time", System.currentTimeMillis()).apply();
        }
        // The launches are counted per version: a new version starts its count again.
        String version = getVersionName();
        if (version != null && !version.equals(prefs.getString("launch_count_version", null))) {
            prefs.edit().putString("launch_count_version", version).putInt("currentVersionLaunchCount", 0).apply();
        }

        Bugsnag.beforeNotify(new FlipboardApplicationClosure2(this));
        WebViewBridge.setDefaultConfig(new FlipboardApplicationClosure3(this));
        new FlipboardManager(this);
        loadTemplates();
        // Every flip counts as engagement.
        FlipUtil.addListener(new FlipboardApplicationClosure4(this));

        startupDuration = SystemClock.elapsedRealtime() - start;
        initialized.countDown();
    }

    /**
     * Reads the section page templates from the templates asset. The valid ones are those whose
     * screen bounds take this screen: its shorter side in dp against the width bounds, its longer
     * side against the height bounds.
     */
    void loadTemplates() {
        try {
            sectionLayouts = JsonUtils.listFromJson(getAssets().open("templates.json"), new FlipboardApplicationClosure5(this));
        } catch (IOException e) {
            Log.main.error("%-E", e);
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int widthDp = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density);
        int heightDp = (int) (Math.max(metrics.widthPixels, metrics.heightPixels) / metrics.density);
        List<SectionPageTemplate> valid = new ArrayList<>(sectionLayouts.size());
        for (SectionPageTemplate template : sectionLayouts) {
            if (template.isValid() && widthDp >= template.minWidthDp && widthDp <= template.maxWidthDp
                    && heightDp >= template.minHeightDp && heightDp <= template.maxHeightDp) {
                valid.add(template);
            }
        }
        validTemplates = valid;
    }

    /** @return the template of that name, or null when there is none */
    public SectionPageTemplate getTemplateByName(String name) {
        for (SectionPageTemplate template : sectionLayouts) {
            if (template.name.equals(name)) {
                return template;
            }
        }
        return null;
    }

    /**
     * Reads the app mode setting: "0" phone layout, "1" tablet layout, "2" (the default) the layout
     * that fits the device.
     */
    public void loadAppModeSettings(SharedPreferences prefs) {
        int mode = Integer.parseInt(prefs.getString("pref_app_mode", "2"));
        isTabletLayout = mode == 2 ? isTablet : mode == 1;
        // the tablet content guide lists the profile, following and notifications folders first
        useFavoritesFolders = isTabletLayout;
    }

    public boolean isPhone() {
        return !isTabletLayout;
    }

    public boolean isSearchOnlyMode() {
        return false;
    }

    /** Applies the font size setting to the app's resources. */
    public void updateFontScale() {
        SharedPreferences prefs = getSharedPreferences("flipboard_settings", MODE_PRIVATE);
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.fontScale = Float.parseFloat(prefs.getString("pref_font_size", "1.0"));
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /** The start and end pages of a flip view: flip down to refresh at the start. */
    public PageDecoration createPullRefreshConfig() {
        PageDecoration decoration = new PageDecoration();
        decoration.enabled = isPhone();
        decoration.title = getString(R.string.flip_down_to_refresh);
        decoration.subtitle = getString(R.string.release_to_refresh);
        decoration.strokeColor = getResources().getDimensionPixelSize(R.dimen.item_space);
        return decoration;
    }

    public boolean isAfterBuildTime() {
        return System.currentTimeMillis() > BUILD_TIME;
    }

    public float getScreenSizeInches() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        double width = metrics.widthPixels / (double) metrics.xdpi;
        double height = metrics.heightPixels / (double) metrics.ydpi;
        return (float) Math.sqrt(width * width + height * height);
    }

    public String getSystemInfo() {
        return Format.format("Android %s (SDK %d), %s %s", Build.VERSION.RELEASE, Build.VERSION.SDK_INT, Build.MANUFACTURER, Build.MODEL);
    }

    public String getScreenInfo() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return Format.format("%dx%d, density %s, %s layout", metrics.widthPixels, metrics.heightPixels, metrics.density, isTabletLayout ? "tablet" : "phone");
    }

    private static PackageInfo getPackageInfo() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.main.warning("%-E", e);
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionName : null;
    }

    public static int getBuildNumber() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionCode : 0;
    }

    /** The version shown and reported: the version set in the debug settings, else the real one. */
    public static String getAppVersion() {
        if (instance.cachedAppVersion == null) {
            String override = instance.getSharedPreferences("flipboard_settings", MODE_PRIVATE).getString("app_version_value", null);
            instance.cachedAppVersion = override != null ? override : getVersionName();
        }
        return instance.cachedAppVersion;
    }

    public static String getBuildDate() {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(BUILD_TIME));
    }

    public static int getLaunchCount() {
        return instance.getSharedPreferences("flipboard_settings", MODE_PRIVATE).getInt("launchCount", 0);
    }

    public static int getCurrentVersionLaunchCount() {
        return instance.getSharedPreferences("flipboard_settings", MODE_PRIVATE).getInt("currentVersionLaunchCount", 0);
    }

    public static long getFirstLaunchTime() {
        return instance.getSharedPreferences("flipboard_settings", MODE_PRIVATE).getLong("first_launch_time", System.currentTimeMillis());
    }

    /** Blocks until the application has started (a content provider can be asked before that). */
    public static void waitForInit() {
        try {
            initialized.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** No leak watcher runs in this build, so there are no watches to clear. */
    public static void clearLeakWatches() {
    }

    /** Restarts the app with the intent: the intent is started shortly after the process ends. */
    public static void restartApp(Activity activity, Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent);
        activity.finishAffinity();
        System.exit(0);
    }
}
