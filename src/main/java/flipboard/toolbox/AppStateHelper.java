/*
 * Counts active activities in one shared instance. When a stop brings the count to zero, observers
 * get a BACKGROUNDED message with the stopped activity. A nonzero count reads as being in the
 * foreground.
 */
package flipboard.toolbox;

import android.app.Activity;

/** Monitors app state for transitions from/to foreground and background (i.e. "has active activities") */
public final class AppStateHelper extends Observable<AppStateHelper, AppStateHelper.Message, Activity> {
	public int activeCount;
	private static AppStateHelper instance;

	public static AppStateHelper getInstance() {
		if (instance == null) {
			instance = new AppStateHelper();
		}
		return instance;
	}

	private AppStateHelper() {
	}

	public final synchronized boolean onActivityStopped(Activity activity) {
		activeCount--;

		// Only the call that lands exactly on zero notifies and returns true, so each drop to the
		// background is reported once.
		if (activeCount == 0) {
			notifyObservers(AppStateHelper.Message.BACKGROUNDED, activity);
			return true;
		}
		return false;
	}

	public final boolean isInForeground() {
		return activeCount != 0;
	}

	/*
	 * The app state transitions that observers of AppStateHelper are sent.
	 */

	public enum Message {
		BACKGROUNDED, FOREGROUNDED
	}
}
