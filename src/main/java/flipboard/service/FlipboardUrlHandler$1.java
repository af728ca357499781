/*
 * Runnable that handleUrl posts to the main thread after opening the launch screen for a host-less
 * link. It reloads the current user's curator section if there is one, then opens notifications:
 * the content drawer category on tablets, or MainActivity's tab 3 on phones.
 */
package flipboard.service;

import android.app.Activity;
import android.content.Intent;

import flipboard.activities.ContentDrawerTabletActivity;
import flipboard.activities.MainActivity;
import flipboard.app.FlipboardApplication;

final class FlipboardUrlHandler$1 implements Runnable {
    final Activity activity;

    FlipboardUrlHandler$1(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Section section = FlipboardManager.instance.currentUser.getCuratorSection();
        if (section != null) {
            section.loadItemsWithCallback(true, null, null);
        }
        // On tablets, open the notifications category of the content drawer
        if (FlipboardApplication.instance.isTablet) {
            ContentDrawerTabletActivity.openToCategory(activity, "content_drawer_category_notifications");
        } else {
            Intent i = new Intent(activity, MainActivity.class);
            // Tab index 3 is the same value the showconnectsocial link passes to
            // NavigationHelper.openMainTab.
            i.putExtra("key_start_tab", 3);
            activity.startActivity(i);
        }
    }
}
