/*
 * Keeps counters in shared preferences that decide whether a user counts as happy and active:
 * flips and detail views since the last crash, the last crash time and recent app-launch times.
 * publishEvent feeds a subject whose timed batches are added to the flip counter, and recordCrash
 * resets both counters. isHappyUser checks these values, plus connected services, magazines and
 * account state, against config thresholds and fails on the first one not met.
 */
package flipboard.util;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import flipboard.model.ConfigSetting;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.rx.HasState;
import flipboard.toolbox.rx.StateSubject;
import flipboard.toolbox.rx.TimedPublish;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * Encapsulates info related to engaging a user with Flipboard.
 */
public final class UserEngagement {
	/**
	 * One static subject shared by every caller; the static block wires its stream once, when the
	 * class loads.
	 */
	private static final StateSubject<HasState<Enum>, Enum> eventSubject = new StateSubject<>();

	private static final HasState<Enum> dummyEvent;

	static {
		// Buffering holds events while a batch is being written, and each batch adds its size to
		// the stored count.
		eventSubject.subject
				.onBackpressureBuffer()
				.subscribeOn(rx.schedulers.Schedulers.computation())
				.compose(new TimedPublish<HasState<Enum>>(TimeUnit.SECONDS))
				.subscribe(new Action1<List<HasState<Enum>>>() {
						@Override
						public void call(List<HasState<Enum>> ts) {
							// Flips are collected per second and written to prefs in one batch.
							SharedPreferences.Editor editor = FlipboardManager.instance.preferences.edit();
							// Example: a stored 10 and a batch of 3 events give 13.
							int flipOnsSinceCrash = FlipboardManager.instance.preferences.getInt("happy_user_key_flips_since_last_crash", 0) + ts.size();
							editor.putInt("happy_user_key_flips_since_last_crash", flipOnsSinceCrash);
							editor.apply();
						}
				});

		// Every event is this same object; only how many are emitted matters, never their state.
		dummyEvent = new HasState<Enum>() {
			@Override
			public Enum getState() {
				return null;
			}
		};
	}

	/**
	 * commit writes synchronously, unlike the apply calls elsewhere, so the reset is stored before
	 * this returns; removed keys read back as 0.
	 */
	@SuppressLint("CommitPrefEdits")
	public static void recordCrash() {
		SharedPreferences.Editor editor = FlipboardManager.instance.preferences.edit();
		editor.putLong("happy_user_key_last_crash", System.currentTimeMillis());
		editor.remove("happy_user_key_flips_since_last_crash");
		editor.remove("happy_user_key_detail_views_since_last_crash");
		editor.commit();
	}

	public static void publishEvent() {
		eventSubject.emit(dummyEvent);
	}

	/**
	 * Not batched like flips: every call reads and writes prefs directly.
	 */
	public static void incrementDetailViews() {
		SharedPreferences.Editor editor = FlipboardManager.instance.preferences.edit();
		int detailViewsSinceCrash = FlipboardManager.instance.preferences.getInt("happy_user_key_detail_views_since_last_crash", 0) + 1;
		editor.putInt("happy_user_key_detail_views_since_last_crash", detailViewsSinceCrash);
		editor.apply();
	}

	/**
	 * Launch times are stored as decimal millisecond strings; entries older than
	 * ActiveUserMinimumAppUsesPeriod days are dropped and the current time is added. Example: with
	 * a period of 7, a launch 8 days ago is removed and one 2 days ago is kept. A new set is built
	 * because the set returned by getStringSet must not be modified.
	 */
	public static void recordAppLaunch() {
		Set<String> appLaunchesSet = FlipboardManager.instance.preferences.getStringSet("active_user_key_app_launches", new HashSet<String>());
		Set<String> newAppLaunchesSet = new HashSet<>();
		ConfigSetting configSetting = FlipboardManager.instance.getConfigSetting();
		for (String launch : appLaunchesSet) {
			long launchTime = Long.parseLong(launch);
			if (System.currentTimeMillis() - launchTime < DateUtils.DAY_IN_MILLIS * configSetting.ActiveUserMinimumAppUsesPeriod) {
				newAppLaunchesSet.add(String.valueOf(launchTime));
			}
		}
		// Two launches recorded in the same millisecond collapse into one entry.
		newAppLaunchesSet.add(String.valueOf(System.currentTimeMillis()));
		SharedPreferences.Editor editor = FlipboardManager.instance.preferences.edit();
		editor.putStringSet("active_user_key_app_launches", newAppLaunchesSet);
		editor.apply();
	}

	/**
	 * Returns false at the first unmet threshold; true requires every check to pass.
	 */
	public static boolean isHappyUser() {
		SharedPreferences prefs = FlipboardManager.instance.preferences;
		ConfigSetting configSetting = FlipboardManager.instance.getConfigSetting();
		long lastCrash = prefs.getLong("happy_user_key_last_crash", 0);
		if (lastCrash == 0) {
			// If unset, start counting crash-free time from now.
			lastCrash = System.currentTimeMillis();
			SharedPreferences.Editor editor = FlipboardManager.instance.preferences.edit();
			editor.putLong("happy_user_key_last_crash", lastCrash);
			editor.apply();
		}

		// Example: with a 7-day minimum, a first call stores now as the crash time, so this
		// returns false for the next 7 days.
		if (System.currentTimeMillis() - lastCrash < configSetting.HappyUserMinimumDaysSinceLastCrash * DateUtils.DAY_IN_MILLIS) {
			return false;
		}
		int flipsSinceLastCrash = prefs.getInt("happy_user_key_flips_since_last_crash", 0);
		if (flipsSinceLastCrash < configSetting.HappyUserMinimumFlipsSinceLastCrash) {
			return false;
		}
		int detailViewsSinceLastCrash = prefs.getInt("happy_user_key_detail_views_since_last_crash", 0);
		if (detailViewsSinceLastCrash < configSetting.HappyUserMinimumDetailViewsSinceLastCrash) {
			return false;
		}
		// When HappyUserHasOwnLocale is set, FlipboardUtil.shouldShowComposeClearWarning() must
		// also return true.
		if (configSetting.HappyUserHasOwnLocale &&  !FlipboardUtil.shouldShowComposeClearWarning()) {
			return false;
		}

		// One is subtracted when the user has a flipboard account, so 3 logged-in services then
		// count as 2.
		int flipboardSocialServicesSize = FlipboardManager.instance.getLoggedInServices().size();
		FlipboardManager.instance.getConfigService("flipboard");
		if (FlipboardManager.instance.currentUser.getAccountByService("flipboard") != null) {
			flipboardSocialServicesSize--;
		}

		if (flipboardSocialServicesSize < configSetting.HappyUserMinimumConnectedServices) {
			return false;
		}
		// The set is the one pruned by the last recordAppLaunch; it is not pruned again here.
		Set<String> appLaunchesSet = prefs.getStringSet("active_user_key_app_launches", new HashSet<String>());
		if (appLaunchesSet.size() < configSetting.ActiveUserMinimumAppUsesLastPeriod) {
			return false;
		}
		if (FlipboardManager.instance.currentUser.getAllMagazines().size() < configSetting.ActiveUserMinimumMagazineCount) {
			return false;
		}
		if (configSetting.ActiveUserHasAccount && FlipboardManager.instance.currentUser.getAccountByService("flipboard") == null) {
			return false;
		}
		return true;
	}
}
