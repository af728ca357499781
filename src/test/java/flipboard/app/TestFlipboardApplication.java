package flipboard.app;

import android.provider.Settings;

import flipboard.service.FlipboardManager;

/**
 * The manifest's application as the tests run it (robolectric.properties): Robolectric's device
 * has no ANDROID_ID, so it is given one, and as every test starts a new application, the
 * FlipboardManager of the test before is let go.
 */
public class TestFlipboardApplication extends FlipboardApplication {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        FlipboardManager.instance = null;
        super.onCreate();
    }
}
