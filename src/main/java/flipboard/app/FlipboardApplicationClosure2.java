/*
 * Bugsnag hook that runs before each error report is sent and enriches it from FlipboardManager's
 * shared state. It sets the crash user id and fills a "meta" tab with a dump of the current user
 * and the last screen, section and item recorded in the crash info. It then copies the recorded
 * breadcrumbs and network request URLs into their own numbered tabs.
 */
package flipboard.app;

import com.bugsnag.android.BeforeNotify;
import com.bugsnag.android.Bugsnag;

import flipboard.model.CrashInfo;
import flipboard.service.FlipboardManager;

final class FlipboardApplicationClosure2 implements BeforeNotify {
	final FlipboardApplication application;

	FlipboardApplicationClosure2(FlipboardApplication application) {
		this.application = application;
	}

	@Override
	public final boolean run(com.bugsnag.android.Error error) {
		Bugsnag.setUserId(CrashInfo.getUserIdForCrash());
		Bugsnag.addToTab("meta", "userDump", FlipboardManager.instance.currentUser.toDebugString());
		Bugsnag.addToTab("meta", "lastEnteredScreen", FlipboardManager.instance.crashInfo.lastEnteredScreen);
		Bugsnag.addToTab("meta", "lastSectionId", FlipboardManager.instance.crashInfo.lastSectionId);
		Bugsnag.addToTab("meta", "lastItemSourceUrl", FlipboardManager.instance.crashInfo.lastItemSourceUrl);
		Bugsnag.addToTab("meta", "lastItemId", FlipboardManager.instance.crashInfo.lastItemId);
		Bugsnag.addToTab("meta", "lastItemSectionId", FlipboardManager.instance.crashInfo.lastItemSectionId);
		// Iterates while holding the breadcrumbs object's monitor, so code that changes the crumbs
		// while locking the same object cannot interleave with this loop.
		synchronized(FlipboardManager.instance.crashInfo.breadcrumbs) {
			int index = 1;
			for (String crumb : FlipboardManager.instance.crashInfo.breadcrumbs.crumbs) {
				// Keys are 1-based and zero-padded to three digits: the first crumb goes under
				// "001" and the twelfth under "012", so text order matches list order up to 999.
				error.addToTab("Breadcrumbs", String.format("%03d", new Object[] {Integer.valueOf(index)}), crumb);
				++index;
			}
		}

		synchronized(FlipboardManager.instance.crashInfo.networkRequestUrls) {
			int index = 1;
			for (String url : FlipboardManager.instance.crashInfo.networkRequestUrls) {
				error.addToTab("NetworkRequestUrls", String.format("%03d", new Object[] {Integer.valueOf(index)}), url);
				++index;
			}
		}

		// Returning true lets Bugsnag send the report; false would drop it.
		return true;
	}
}
