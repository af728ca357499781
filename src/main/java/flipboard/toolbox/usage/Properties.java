/*
 * Collects the app, session and device values that go with each usage event. The constructor runs
 * init to copy values from UsageManager, then sets the fixed device fields. Calling init alone
 * refreshes only the first group and leaves os, device and variant fields as they were.
 */
package flipboard.toolbox.usage;

import java.util.Locale;

public class Properties {
    public String app_version;
    public String unique_id;
    public String session_id;
    public int uid;
    public long time;
    public int time_offset;
    public String appmode;
    public String locale;
    public String lang;
    public String ab_tests;
    public String oem_preload;
    public String user_content_guide;
    public String os;
    public String os_version;
    public String device_model;
    public String device_version;
    public String carrier;
    public String network;
    public String variant;

    @Deprecated
    private Properties() {
    }

    public Properties(UsageManager usageManager) {
        init(usageManager);

        os = "android";
        // A release of "6.0" with SDK 23 gives "6.0/23".
        os_version = android.os.Build.VERSION.RELEASE + "/" + android.os.Build.VERSION.SDK_INT;
        // Holds the manufacturer, while device_version below holds the model.
        device_model = android.os.Build.MANUFACTURER;
        device_version = android.os.Build.MODEL;
        // variant stays null unless isChina returns true.
        if (usageManager.isChina()) {
            variant = "china";
        }
    }

    public void init(UsageManager usageManager) {
        app_version = usageManager.getVersion();

        unique_id = usageManager.getUDID();
        session_id = usageManager.getSessionId();

        uid = usageManager.getUserId();
        // Wall-clock milliseconds taken when init runs, so a reused event gets a new timestamp.
        time = System.currentTimeMillis();
        time_offset = usageManager.getUtcOffsetMinutes();
        appmode = usageManager.getAppMode();

        Locale locale = Locale.getDefault();
        // A default locale of en_US gives locale "en_US" and lang "en".
        this.locale = locale.toString();
        lang = locale.getLanguage();

        ab_tests = usageManager.getRunningExperiments();
        oem_preload = usageManager.getActivatedVersion();
        user_content_guide = usageManager.getContentGuideEdition();
        carrier = usageManager.getNetworkOperatorName();
        network = usageManager.getNetwork();
    }
}
