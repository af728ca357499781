/*
 * Acts as the app's single usage manager: it supplies UsageManager with the device, user, network
 * and session details it asks for, and turns stored events to and from JSON. Creating the instance
 * starts a daily timer and computes the first session id, so the id and the stored launch counters
 * change at startup and again each day. When the NetworkManager it registers with reports a usable
 * connection, it calls the inherited networkBecameAvailable. The static performance loggers submit
 * events only for devices picked by the configured sample rate, and they record that rate on each
 * event.
 */
package flipboard.usage;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import flipboard.abtest.Bucket;
import flipboard.abtest.Experiments;
import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.json.CloseableIterator;
import flipboard.json.JsonUtils;
import flipboard.model.ConfigSetting;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Usage manager of the app. Keeps a session id that is refreshed daily, uploads stored events when the network
 * becomes usable and submits sampled performance events.
 */
public final class UsageTracker extends UsageManager implements Observer {

    /**
     * Built lazily by getInstance; the constructor is private, so every caller shares this one
     * tracker, its timer and its session id.
     */
    private static UsageTracker instance;

    /**
     * Synchronized so that two threads calling it first cannot both build a tracker and start two
     * timers.
     */
    public static synchronized UsageTracker getInstance() {
        if (instance == null) {
            instance = new UsageTracker(FlipboardApplication.instance);
        }
        return instance;
    }

    /**
     * Replaced by refreshSessionId at construction and on each timer tick, and read by
     * getSessionId.
     */
    private String sessionId;  // Two-digit year, day of year and launch count.

    /**
     * If NetworkManager.instance is not set yet, the superclass gets a null client and no listener
     * is added, so onNotify is never called for this tracker.
     */
    private UsageTracker(Context context) {
        super(context, NetworkManager.instance != null ?
                NetworkManager.instance.client :
                null);
        Calendar calendar = Calendar.getInstance();
        // Milliseconds since midnight, counting hours and minutes only; at 23:30 this is
        // 84,600,000.
        long now = (calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 + calendar.get(Calendar.MINUTE) * 60) * 1000;
        // Refresh the session id once a day, starting about a minute before midnight
        long delay = 86400000L - (now + 60000L);
        // At 23:30 the delay is 86,400,000 − 84,660,000 = 1,740,000 ms, so the task first runs at
        // 23:59. The latest minute, 23:59, gives now = 86,340,000 and a delay of exactly 0, so the
        // delay never goes negative.
        new Timer("usage").schedule(new TimerTask() {
            @Override
            public void run() {
                refreshSessionId();
            }
        }, delay, 86400000L);
        // Computed right away because the first timer run may be nearly a day off; this call also
        // counts as a launch.
        refreshSessionId();
        if (NetworkManager.instance != null) {
            NetworkManager.instance.addListener(this);
        }
    }

    /**
     * Debug builds sample everything. Otherwise PerformanceUsageSample is clamped into 0..1, so
     * 1.5 becomes 1.0 and -0.2 becomes 0.
     */
    private static float getSampleRate() {
        if (FlipboardManager.instance.isDebug || "store".equals("play-beta")) {
            return 1.0f;
        }
        return CommonUtils.clamp(FlipboardManager.instance.getConfigSetting().PerformanceUsageSample, 0.0f, 1.0f);
    }

    private static boolean isSampled() {
        float sampleRate = getSampleRate();
        // Both ends skip the bucket lookup: 0 rejects every event and 1 accepts every event.
        if (sampleRate == 0) {
            return false;
        } else if (sampleRate == 1.0f) {
            return true;
        } else {
            // The inputs are the udid and the rate in thousandths out of 1000; a rate of 0.05
            // passes 50, and the (int) cast truncates, so 0.0005 passes 0.
            return Bucket.isInBucket(0, FlipboardManager.instance.udid, 1000, 1, (int) (1000 * sampleRate));
        }
    }

    /**
     * Each argument goes to the CommonEventData field of the same name. The event is built and
     * submitted only when this device is sampled, with count fixed at 1 and the current rate
     * attached.
     */
    public static void logTimedPerformance(UsageEvent.EventAction action, String type, String stream_id, String section_id, String partner_id, String item_partner_id, String url, long time_spent) {
        if (isSampled()) {
            UsageEvent.create(action, UsageEvent.EventCategory.performance)
                    .set(UsageEvent.CommonEventData.type, type)
                    .set(UsageEvent.CommonEventData.stream_id, stream_id)
                    .set(UsageEvent.CommonEventData.section_id, section_id)
                    .set(UsageEvent.CommonEventData.partner_id, partner_id)
                    .set(UsageEvent.CommonEventData.item_partner_id, item_partner_id)
                    .set(UsageEvent.CommonEventData.url, url)
                    .set(UsageEvent.CommonEventData.time_spent, time_spent)
                    .set("sample_rate", getSampleRate())
                    .set("count", 1)
                    .submit();
        }
    }

    /**
     * Same sampling gate as logTimedPerformance; the event carries only the type, a count of 1 and
     * the rate.
     */
    public static void logPerformance(UsageEvent.EventAction action, String type) {
        if (isSampled()) {
            UsageEvent.create(action, UsageEvent.EventCategory.performance)
                    .set(UsageEvent.CommonEventData.type, type)
                    .set("count", 1)
                    .set("sample_rate", getSampleRate())
                    .submit();
        }
    }

    @Override
    public void onNotify(Object changedObject, Object updateFlags, Object change) {
        // The cast holds because the constructor registers this tracker only with NetworkManager;
        // notifications while the network is unusable are ignored.
        if (((NetworkManager) changedObject).isUsable()) {
            networkBecameAvailable();
        }
    }

    /**
     * Runs from the constructor and from the daily timer thread, so every call bumps both stored
     * launch counters, not only an app start.
     */
    public void refreshSessionId() {
        int launchCount = 0;
        // Without FlipboardManager the counters are left alone and the launch part of the id is
        // 00.
        if (FlipboardManager.instance != null) {
            SharedPreferences preferences = FlipboardManager.instance.preferences;
            int totalLaunchCount = preferences.getInt("launchCount", 0);
            int currentVersionLaunchCount = preferences.getInt("currentVersionLaunchCount", 0);
            // apply() writes the incremented counts asynchronously, while the new total is used at
            // once for the id.
            launchCount = totalLaunchCount + 1;
            preferences.edit().putInt("launchCount", launchCount).putInt("currentVersionLaunchCount", currentVersionLaunchCount + 1).apply();
        }

        // For example, day 5 of the year with a launch count of 1234 gives the part "-005-34",
        // because the count is taken modulo 100 and padded to two digits.
        Calendar calendar = Calendar.getInstance();
        // This still could run into collisions if users re-install or re-launch enough times during a period, or keep the app open for a year
        sessionId = Format.format("%02d-%03d-%02d",
                calendar.get(Calendar.YEAR) % 100,
                calendar.get(Calendar.DAY_OF_YEAR),
                launchCount % 100);
    }

    @Override
    public String serialize(Object object) {
        return JsonUtils.toJson(object);
    }

    @Override
    public void serialize(Object object, OutputStream o) {
        JsonUtils.writeJson(object, o);
    }

    /**
     * Reads a JSON stream of UsageEvent values in order and drops null entries; the stream is read
     * to its end before the iterator is closed.
     */
    @Override
    public List<UsageEvent> readValues(InputStream o) {
        List<UsageEvent> cachedEvents = new LinkedList<>();
        final CloseableIterator<UsageEvent> events = JsonUtils.iterate(o, UsageEvent.class);
        try {
            while (events.hasNext()) {
                UsageEvent event = events.next();
                if (event != null) {
                    cachedEvents.add(event);
                }
            }
        } catch (RuntimeException e) {
            // A cache cut short by a write that did not finish keeps the events read before it.
        }
        events.close();
        return cachedEvents;
    }

    // UsageManager overrides

    @Override
    public UsageEvent.ProductType getProductType() {
        return UsageEvent.ProductType.android;
    }

    @Override
    public String getUDID() {
        return FlipboardManager.instance.udid;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Returns 0 on first launch or when no user is signed in, not only for a non-numeric id.
     */
    @Override
    public int getUserId() {
        int userId = 0;

        FlipboardManager flipboardManager = FlipboardManager.instance;
        if (!flipboardManager.isFirstLaunch()) {
            User user = flipboardManager.currentUser;
            if (user != null) {
                try {
                    userId = Integer.parseInt(user.userId);
                } catch (NumberFormatException ignore) {
                    // A non-numeric user id is reported as 0
                }
            }
        }
        return userId;
    }

    @Override
    public String getAppMode() {
        return FlipboardManager.instance.idiom;
    }

    @Override
    public String getActivatedVersion() {
        return FlipboardManager.instance.getInstalledVersion();
    }

    @Override
    public String getRunningExperiments() {
        return Experiments.getAllExperiments();
    }

    @Override
    public boolean isChina() {
        return FlipboardManager.isChinaBuild;
    }

    @Override
    public String getContentGuideEdition() {
        // An empty string stands for no current edition.
        return FlipboardManager.instance.currentEdition != null ? FlipboardManager.instance.currentEdition.locale : "";
    }

    @Override
    public String getUsageUrl() {
        ConfigSetting config = FlipboardManager.instance.getConfigSetting();
        // Debug builds report to the beta host.
        return FlipboardManager.instance.isDebug ? config.BetaUsageV2Host : config.UsageV2Host;
    }

    @Override
    public String getNetworkOperatorName() {
        // Queries the system telephony service on each call; nothing is cached.
        TelephonyManager manager = (TelephonyManager) FlipboardApplication.instance.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    @Override
    public String getNetwork() {
        NetworkManager manager = NetworkManager.instance;
        // Offline is checked first and Wi-Fi second, so a device on Wi-Fi reports wifi whatever
        // its mobile network is.
        if (!manager.isOnline()) {
            return "none";
        } else if (manager.isOnWifi()) {
            return "wifi";
        } else if (manager.telephonyManager != null) {
            int type = manager.telephonyManager.getNetworkType();
            switch (type) {
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return "gprs";
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return "edge";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return "umts";
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return "cdma";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return "evdo_0";
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return "evdo_a";
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "1xRTT";
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return "hsdpa";
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return "hudpa";
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return "hspa";
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "iden";
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return "evdo_b";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "lte";
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return "ehrpd";
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "hspap";
            }
        }
        return "unknown";
    }
}
