/*
 * Builds and drives the app's settings screens: one fragment class renders whichever of eight
 * preference screens the section number in its arguments selects, from the general screen through
 * the notification, advanced, cache, tools, labs, log and experiment screens. onCreate inflates
 * the matching XML, removes entries that do not apply to the current account or build, and fills
 * summaries through refreshSummary or bindPreference. Taps arrive in onPreferenceTreeClick, which
 * opens other screens or shows dialogs whose listener objects write SharedPreferences and call
 * back into this class. Value changes arrive in onPreferenceChange or the shared
 * preferenceChangeListener. Notification choices and the content-guide request are held in fields
 * until onDestroy pushes or releases them.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.format.DateUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.gui.ServiceIconDrawable;
import flipboard.gui.dialog.AlertBuilder;
import flipboard.gui.dialog.EditTextDialog;
import flipboard.gui.settings.FLCheckBoxPreference;
import flipboard.gui.settings.FLPreference;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigEdition;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.SectionPageTemplate;
import flipboard.model.UserState;
import flipboard.service.Account;
import flipboard.service.FeedSyncTask;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.HintStateStore;
import flipboard.service.HockeyCrashListener;
import flipboard.service.RemoteFileListener;
import flipboard.service.RemoteFileWatcher;
import flipboard.service.User;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.HelpshiftHelper;
import flipboard.util.ImageLoader;
import flipboard.util.Log;
import flipboard.util.NavigationHelper;
import flipboard.widget.FlipboardWidgetManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.hockeyapp.android.ExceptionHandler;

public final class SettingsFragment extends LifecyclePreferenceFragment implements Preference.OnPreferenceChangeListener {

	/**
	 * True when the runtime's maximum heap exceeds 63 MiB. The advanced screen reads it to decide
	 * whether the animated-GIF option is offered.
	 */
	public static final boolean largeHeap;

	static {
		// maxMemory reports the heap ceiling in bytes, so a 64 MiB limit gives 67108864, above the
		// 66060288-byte threshold, and a 48 MiB limit does not.
		long appMemory = Runtime.getRuntime().maxMemory();
		largeHeap = appMemory > 63 * 1024 * 1024;
	}

	public static final String appVersionName = FlipboardApplication.getVersionName();
	/**
	 * Leading numeric part of appVersionName, filled by the second static block.
	 */
	static final String versionNumber;

	/**
	 * Group 1 is the dotted number, group 2 an optional "-override" marker and group 3 any
	 * remaining dash-prefixed suffix. For "1.2-override-x" the groups are "1.2", "-override" and
	 * "-x"; for plain "1.2" groups 2 and 3 are null.
	 */
	private static final Pattern versionPattern = Pattern.compile("([0-9\\.]+)(-override)*(-.*)*");

	/**
	 * Keys of the experiment entries. The debug branch of onCreate disables the experiments row
	 * only when this array is empty.
	 */
	private static final String[] experimentKeys = {
			"pref_key_first_launch_experiment_override",
			"pref_key_persistent_hints_experiment_override",
			"pref_key_wipe_persistent_hints_usage",
	};

	/**
	 * Keys of the labs entries. The debug branch of onCreate disables the labs row only when this
	 * array is empty.
	 */
	private static final String[] labKeys = {
			"always_allow_rotation",
			"detail_to_detail_on_phone",
			"pref_key_test_activity_lab",
	};

	/**
	 * Built-in server hosts. showServerUrlDialog merges them with the user-added set stored under
	 * "server_base_urls".
	 */
	public static final HashSet<String> serverBaseUrls = new HashSet<>(Arrays.asList("https://prod.newsapp.example",
			"https://laika.newsapp.example",
			"https://bogus.newsapp.example",
			"https://gumby.newsapp.example",
			"https://china.newsapp.example",
			"https://staging.newsapp.example",
			"https://beta.newsapp.example",
			"https://prodfosho.newsapp.example"));

	/**
	 * Built-in ad hosts, merged with the stored "ad_server_base_urls" set by showAdServerDialog.
	 */
	public static final HashSet<String> adServerBaseUrls = new HashSet<>(Arrays.asList(
			"https://ad-beta.newsapp.example", "https://ad.newsapp.example"));

	/**
	 * Choices for the locale dialog. Index 0 means no override, and showLocaleDialog treats it as
	 * the default selection.
	 */
	public static final String[] localeOptions = new String[] {
			"System Provided",
			"en_US",
			"en_UK",
			"en_AU",
			"en_CA",
			"fr_FR",
			"de_DE",
			"es_ES",
			"it_IT",
			"nl_NL",
			"ja_JP",
			"zh_CN",
			"zh_TW",
			"zh_HK",
			"ko_KR",
			"pt_BR",
			"pt_PT",
			"Custom...",
	};

	/**
	 * Index 0 and 1 of this array are the selections the location dialog maps from a null or
	 * non-null NetworkManager.locationOverride.
	 */
	public static final String[] regionOptions = new String[]{"No Override", "China"};

	/**
	 * Static, so the forced template survives across fragment instances. refreshSummary shows its
	 * name or "Not forced" when null.
	 */
	public static SectionPageTemplate forcedSectionTemplate;
	/**
	 * Set in onCreate from getActivity(). flipboardActivity holds the same object cast to
	 * FlipboardActivity, so the host must be a FlipboardActivity.
	 */
	Activity activity;
	FlipboardActivity flipboardActivity;
	final FlipboardManager flipboardManager = FlipboardManager.instance;
	/**
	 * Becomes true only after onCreate has built the screen and before any pending dialog is
	 * opened.
	 */
	boolean initialized = false;
	boolean hasPendingDialog = false;
	/**
	 * Same file name that onCreate gives the PreferenceManager, so XML-backed preferences and
	 * direct reads through this field see the same values.
	 */
	SharedPreferences prefs;
	/**
	 * Set by markDirty.
	 */
	boolean dirty = false;

	static {
		// Static initializers run in text order, so appVersionName and versionPattern are already
		// assigned when this block runs. The group is read right after matches() because group()
		// is only valid after a successful match.
		Matcher matcher = versionPattern.matcher(appVersionName);
		matcher.matches();
		versionNumber = matcher.group(1);
	}

	/**
	 * Starts the per-service settings screen for a result with request code 10, passing the
	 * account's profile image and screen name as extras.
	 */
	static void openServiceSettings(Activity activity, String accountName, String accountId, Account account) {
		Intent intent = new Intent(activity, ServiceSettingsActivity.class);
		intent.putExtra("account_name", accountName);
		intent.putExtra("account_image", account.userService.getProfileImage());
		intent.putExtra("account_username", account.userService.screenname);
		intent.putExtra("account_id", accountId);
		activity.startActivityForResult(intent, 10);
	}

	/**
	 * Static entry to the private refreshSummaryByKey for code that holds a fragment reference
	 * instead of being inside it.
	 */
	static void refreshSummaryByKey(SettingsFragment fragment, String key) {
		fragment.refreshSummaryByKey(key);
	}

	/**
	 * Lists the content-guide editions in a single-choice dialog with a synthetic "system default"
	 * entry first. The passed list is changed in place by the insertion at index 0, so every later
	 * index used by the listener includes that entry.
	 */
	static void showEditionDialog(SettingsFragment fragment, List<ConfigEdition> editions) {
		ConfigEdition systemDefault = new ConfigEdition();
		systemDefault.displayName = fragment.getString(R.string.settings_content_guide_system_default);
		systemDefault.language = "language_system";
		systemDefault.locale = "locale_system";
		// Inserted before the index loop, so with three server editions the dialog shows four
		// names and the default sits at position 0.
		editions.add(0, systemDefault);
		CharSequence[] editionNames = new CharSequence[editions.size()];
		int index = 0;
		int selected = 0;
		// Null display names become empty strings because the dialog needs an entry per index.
		for (ConfigEdition edition : editions) {
			editionNames[index] = edition.displayName != null ? edition.displayName : "";
			// If no edition is marked current the selection stays at 0, the system default; if
			// several are marked, the last one wins.
			if (edition.currentEdition) {
				selected = index;
			}
			index++;
		}
		ConfigEdition selectedEdition = editions.get(selected);
		new AlertBuilder(fragment.activity)
				.setTitle(R.string.settings_content_guide_title)
				.setSingleChoiceItems(editionNames, selected, new ContentGuideEditionListener(fragment, editions, selectedEdition))
				.show();
	}

	/**
	 * Persists a new app-version override and immediately runs the shared change listener so the
	 * tools screen summary matches the stored value.
	 */
	static void setAppVersion(SettingsFragment fragment, String version) {
		fragment.prefs.edit().putString("app_version_value", version).apply();
		fragment.preferenceChangeListener.onPreferenceChange(fragment.findPreference("app_version_value"), version);
		// cached values built from the old version are dropped
		FlipboardApplication.instance.cachedAppVersion = null;
		FlipboardManager.instance.cachedVersionInfo = null;
	}

	/**
	 * Flags that notification checkboxes changed so onDestroy sends notificationSettings to the
	 * user record; always returns true.
	 */
	static boolean markNotificationsChanged(SettingsFragment fragment) {
		fragment.notificationsChanged = true;
		return true;
	}

	/**
	 * Sets the dirty flag and returns true unconditionally.
	 */
	static boolean markDirty(SettingsFragment fragment) {
		fragment.dirty = true;
		return true;
	}

	/**
	 * Static bridge to the private loadContentGuide, always with false so no edition dialog
	 * follows the load.
	 */
	static void loadContentGuide(SettingsFragment fragment) {
		fragment.loadContentGuide(false);
	}

	/**
	 * Shows a text dialog for entering a new server host. The add listener receives the edit
	 * field, and the dismiss listener receives the fragment.
	 */
	static void showAddServerDialog(SettingsFragment fragment) {
		View dialogLayout = View.inflate(fragment.getActivity(), R.layout.basic_edittext_dialog, null);
		FLEditText flEditText = (FLEditText) dialogLayout.findViewById(R.id.edit_text);
		flEditText.setHint(R.string.enter_url);
		flEditText.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_URI);
		// The field is prefilled with an empty host label between the scheme and the domain
		// suffix.
		flEditText.setText("https://.newsapp.example");
		flEditText.setSelection(8);
		new AlertBuilder(fragment.activity)
				.setTitle(R.string.settings_server_baseurl_title)
				.setCustomView(dialogLayout)
				.setPositiveButton(R.string.add_button, new AddServerListener(fragment, flEditText))
				.setNegativeButton(R.string.cancel_button, null)
				.setOnDismissListener(new ServerDialogDismissListener(fragment))
				.show();
	}

	/**
	 * Same flow as showAddServerDialog for ad hosts, but with a plain-http template and a
	 * different dismiss listener.
	 */
	static void showAddAdServerDialog(SettingsFragment fragment) {
		View dialogLayout = View.inflate(fragment.getActivity(), R.layout.basic_edittext_dialog, null);
		FLEditText flEditText = (FLEditText) dialogLayout.findViewById(R.id.edit_text);
		flEditText.setHint(R.string.enter_url);
		flEditText.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_URI);
		flEditText.setText("http://.newsapp.example");
		flEditText.setSelection(7);
		new AlertBuilder(fragment.activity)
				.setTitle(R.string.settings_server_baseurl_title)
				.setCustomView(dialogLayout)
				.setPositiveButton(R.string.add_button, new AddAdServerListener(fragment, flEditText))
				.setNegativeButton(R.string.cancel_button, null)
				.setOnDismissListener(new DialogDismissListener(fragment))
				.show();
	}

	/**
	 * Builds the preference key that records whether a feed was shown.
	 */
	public static String feedShownKey(String firstNavItem, String feedType) {
		// For example ("home", "video") yields "pref_key_home_feed_shown_video".
		return String.format("pref_key_%s_feed_shown_%s", firstNavItem, feedType);
	}

	/**
	 * Packs the screen number and an optional preference key into the arguments. onCreate reads
	 * "pref_section_key" to pick the screen and "pref_dialog" to open that preference's dialog at
	 * once.
	 */
	public static SettingsFragment newInstance(int sectionId, String destId) {
		SettingsFragment settingsFragment = new SettingsFragment();
		Bundle bundle = new Bundle(1);
		bundle.putInt("pref_section_key", sectionId);
		bundle.putString("pref_dialog", destId);
		settingsFragment.setArguments(bundle);
		return settingsFragment;
	}

	/**
	 * Builds the screen chosen by the section number: 0 general, 1 notifications, 2 advanced, 3
	 * cache, 4 tools, 5 labs, 6 log configuration, 7 experiments; any other number leaves the
	 * screen empty. Requires arguments from newInstance and a host activity that is a
	 * FlipboardActivity.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		this.flipboardActivity = (FlipboardActivity) activity;
		prefs = activity.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
		// Must match the file opened on the line above, or XML preferences and the prefs field
		// would read different stores.
		getPreferenceManager().setSharedPreferencesName("flipboard_settings");
		Bundle args = getArguments();
		int sectionId = args.getInt("pref_section_key");
		// Null when no dialog should open; otherwise a preference key handled by
		// onPreferenceTreeClick.
		String destId = args.getString("pref_dialog");
		final Preference aboutPreference;
		final PreferenceCategory internalSection;
		PreferenceCategory preferenceCategory;
		switch (sectionId) {
			case 0://main settings screen
				addPreferencesFromResource(R.xml.prefs_general);
				preferenceCategory = (PreferenceCategory) findPreference("pref_cat_general");
				aboutPreference = findPreference("pref_about");
				// The about summary shows the app title, version and build number; onResume
				// refreshes it again.
				refreshSummary(aboutPreference);
				aboutPreference.setIntent(new Intent(activity, AboutActivity.class));
				Preference editPreference = findPreference("pref_edit_profile");
				Preference signUpPreference = findPreference("pref_sign_up");
				Preference signInPreference = findPreference("pref_sign_in");
				Preference signOutPreference = findPreference("pref_sign_out");
				// Exactly one of the two account pairs stays: sign-up and sign-in without an
				// account, profile editing and sign-out with one.
				if (flipboardManager.currentUser.isFlipboardAccountMissing()) {
					// no account yet, so profile editing and sign out are hidden
					preferenceCategory.removePreference(editPreference);
					preferenceCategory.removePreference(signOutPreference);
					signUpPreference.setIntent(new Intent(activity, CreateAccountActivity.class).putExtra("extra_nav_from", "settings"));
					signInPreference.setIntent(new Intent(activity, LoginActivity.class));
				} else {
					// signed in, so sign up and sign in are hidden
					preferenceCategory.removePreference(signUpPreference);
					preferenceCategory.removePreference(signInPreference);
				}

				// The web-login authorization row exists only when code capture is enabled.
				if (!FlipboardAuthenticatorFragment.isAuthorizationCodeCaptureEnabled()) {
					preferenceCategory.removePreference(findPreference("pref_authorize_web_login"));
				}

				// The gift row stays in debug builds or when the remote config enables the send
				// flow, and is removed otherwise.
				if (flipboardManager.isDebug || flipboardManager.getConfigSetting().EnableGiftOfFlipboardSendFlow) {
				} else {
					preferenceCategory.removePreference(findPreference("pref_gift_of_flipboard"));
				}

				preferenceCategory = (PreferenceCategory) findPreference("pref_cat_options");
				final Preference readLaterPreference = findPreference("pref_read_later");
				refreshSummary(readLaterPreference);
				readLaterPreference.setIntent(new Intent(activity, ReadLaterActivity.class));

				final Preference contentGuidePreference = findPreference("pref_international_content_guides");
				Preference blockedUsersPreference = findPreference("pref_blocked_users");
				blockedUsersPreference.setIntent(new Intent(activity, ManageBlockedUsersActivity.class));
				// The China build drops the content-guide row; other builds start loading the
				// guide now, with false so no dialog opens when it arrives.
				if (FlipboardManager.isChinaBuild) {
					preferenceCategory.removePreference(contentGuidePreference);
				} else {
					loadContentGuide(false);
				}

				// Font size uses bindPreference, so its summary comes from the shared change
				// listener, while the rows below compute summaries in refreshSummary.
				bindPreference(findPreference("pref_font_size"));
				refreshSummary(findPreference("pref_muted_sources"));
				refreshSummary(findPreference("pref_widget_updates"));
				refreshSummary(findPreference("pref_reduce_data"));
				refreshSummary(findPreference("pref_content_cache"));

				// Adds one row per logged-in service that has a settings class, or removes the
				// account category entirely.
				addAccountPreferences();
				// Debug builds keep the internal category and only disable the labs or experiments
				// rows when their key arrays are empty; release builds remove the whole internal
				// category from the screen.
				if (flipboardManager.isDebug) {
					// the internal menu stays in debug builds
					if (labKeys.length == 0) {
						Preference labs = findPreference("pref_key_labs");
						labs.setEnabled(false);
						labs.setSummary("No labs available right now");
					}
					if (experimentKeys.length == 0) {
						Preference experiments = findPreference("pref_key_experiments");
						experiments.setEnabled(false);
						experiments.setSummary("No experiments available right now");
					}
				} else {
					PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preference_screen_general");
					internalSection = (PreferenceCategory) findPreference("pref_cat_internal");
					preferenceScreen.removePreference(internalSection);
				}
				break;
			case 1://notification settings
				addPreferencesFromResource(R.xml.prefs_notifications);
				addNotificationPreferences();
				break;
			case 2://advanced
				addPreferencesFromResource(R.xml.prefs_advanced);
				PreferenceCategory advancedCategory = (PreferenceCategory) findPreference("pref_cat_advanced");

				final Preference gifsPreference = findPreference("animate_gifs");
				// Local copy of the static heap flag, used both as the checkbox default and to
				// decide whether the row is shown.
				boolean largeHeap = SettingsFragment.largeHeap;
				gifsPreference.setDefaultValue(largeHeap);
				if (!largeHeap) {
					advancedCategory.removePreference(gifsPreference);
				}
				final Preference fullscreenPreference = findPreference("fullscreen");
				// Fullscreen changes go to onPreferenceChange here, which toggles the window flag
				// at once.
				fullscreenPreference.setOnPreferenceChangeListener(this);

				// The offline fetch row is always removed on this screen, so its click case is not
				// reachable from here.
				advancedCategory.removePreference(findPreference("pref_fetch_for_offline"));

				break;
			case 3://cache
				addPreferencesFromResource(R.xml.prefs_content_cache);
				final Preference cachePref = findPreference("pref_content_cache_status");
				// Cache figures come from the image loader's disk cache directory: its total file
				// size, its file count and its size on disk.
				File dir = ImageLoader.getDiskCacheDir();
				long imageSize = CommonUtils.sizeOf(dir);
				String displayedSize = CommonUtils.humanReadableSize(imageSize);
				String numFiles = String.valueOf(CommonUtils.countFiles(dir));
				long actualSize = 0;
				// A failure measuring on-disk size is recorded through the crash-report handler
				// and leaves actualSize at 0, so the third figure then equals the plain image
				// size.
				try {
					actualSize = DisplayUtil.sizeOnDisk(dir);
				} catch (Exception ex) {
					ExceptionHandler.saveException(ex, new HockeyCrashListener());
				}
				// The last figure adds the on-disk size to the raw size; for example 10 MB raw and
				// 12 MB on disk displays about 22 MB.
				String actualSizeText = CommonUtils.humanReadableSize(actualSize + imageSize);
				cachePref.setSummary(Format.format(getString(R.string.settings_content_cache_header_format), displayedSize, numFiles, actualSizeText));
				bindPreference(findPreference("cache_location"));
				bindPreference(findPreference("cache_size"));
				// This cast requires the cache screen to be hosted by SettingsActivity. It stores
				// request code 2 with RESULT_OK, the same code onActivityResult checks to refresh
				// the cache summary.
				SettingsActivity settingsActivity = (SettingsActivity) flipboardActivity;
				settingsActivity.requestCode = 2;
				settingsActivity.resultCode = Activity.RESULT_OK;
				settingsActivity.hasPendingResult = true;
				break;
			case 4://tools
				addPreferencesFromResource(R.xml.prefs_tools);
				final Preference serverUrlPref = findPreference("server_baseurl");
				// Each tools value is seeded with a default before bindPreference, which reads the
				// stored string with "" as fallback; without seeding the first summary would be
				// built from an empty string.
				if (!prefs.contains("server_baseurl")) {
					prefs.edit().putString("server_baseurl", "https://prod.newsapp.example").apply();
				}
				bindPreference(serverUrlPref);

				final Preference versionPref = findPreference("app_version_value");
				if (!prefs.contains("app_version_value")) {
					prefs.edit().putString("app_version_value", appVersionName).apply();
				}
				bindPreference(versionPref);

				final Preference flipmagProxyServerPref = findPreference("flipmag_proxy_server");
				if (!prefs.contains("flipmag_proxy_server")) {
					prefs.edit().putString("flipmag_proxy_server", "http://cdn.newsapp.example/mag-beta/mag").apply();
				}
				bindPreference(flipmagProxyServerPref);

				final Preference adServerUrlPref = findPreference("adserver_baseurl");
				if (!prefs.contains("adserver_baseurl")) {
					// The seeded ad host depends on the build type through defaultAdServerUrl.
					prefs.edit().putString("adserver_baseurl", defaultAdServerUrl()).apply();
				}
				bindPreference(adServerUrlPref);

				// These two rows show their stored override or "Not overridden";
				// refreshSummaryByKey fails if the key is not in the inflated XML.
				refreshSummaryByKey("ad_override");
				refreshSummaryByKey("order_override");

				refreshSummary(findPreference("locale_override"));
				refreshSummary(findPreference("location_override"));

				refreshSummary(findPreference("override_rss_html"));

				bindPreference(findPreference("pref_app_mode"));
				bindPreference(findPreference("pref_key_text_override"));
				bindPreference(findPreference("pref_key_flip_orientation"));
				refreshSummary(findPreference("pref_key_force_section_template"));
				final Preference leakCanaryEnabledPreference = findPreference("pref_key_enable_leak_canary");
				preferenceCategory = (PreferenceCategory) findPreference("pref_cat_general");
				// Both rows below are always removed from the tools general category after being
				// looked up; onPreferenceChange still handles their keys.
				preferenceCategory.removePreference(leakCanaryEnabledPreference);
				final Preference replaceNativeAdsWithVideoPreference = findPreference("pref_key_replace_native_ads_with_video");
				preferenceCategory = (PreferenceCategory) findPreference("pref_cat_general");
				preferenceCategory.removePreference(replaceNativeAdsWithVideoPreference);
				refreshSummary(findPreference("pref_high_density_cover_template"));
				break;
			case 5://labs
				addPreferencesFromResource(R.xml.prefs_labs);
				// The test activity is launched directly by the preference's intent, so it needs
				// no click case.
				findPreference("pref_key_test_activity_lab").setIntent(new Intent(flipboardActivity, TestActivity.class));
				break;
			case 6:
				addPreferencesFromResource(R.xml.prefs_configure_logs);
				addLogPreferences();
				break;
			case 7://experiments
				addPreferencesFromResource(R.xml.prefs_experiments);
				bindPreference(findPreference("pref_key_first_launch_experiment_override"));
				bindPreference(findPreference("pref_key_persistent_hints_experiment_override"));
				break;
			default://this shouldn't be
				break;
		}
		// Marked before the pending dialog opens, so the screen counts as built even if that
		// dialog fails to appear.
		initialized = true;
		// show pending dialog
		if (destId != null) {
			// Set whenever a destination key was passed, even when no preference with that key
			// exists on this screen.
			hasPendingDialog = true;
			// The click is simulated through the normal handler, so the dialog opens exactly as if
			// the user had tapped the row.
			Preference preference = findPreference(destId);
			if (preference != null) {
				onPreferenceTreeClick(getPreferenceScreen(), preference);
			}
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// may have changed this summary value externally
		Preference aboutPreference = findPreference("pref_about");
		// Only the general screen contains the about row, so other screens skip the refresh.
		if (aboutPreference != null) {
			refreshSummary(aboutPreference);
		}
	}

	/**
	 * Detaches the content-guide listener so a late file callback cannot reach a destroyed
	 * fragment, then sends notification choices only when a checkbox changed them.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (contentGuideRequest != null && contentGuideListener != null) {
			contentGuideRequest.removeListener(contentGuideListener);
			contentGuideRequest = null;
			contentGuideListener = null;
		}
		if (notificationsChanged) {
			flipboardManager.currentUser.updatePushNotificationSettings(notificationSettings);
		}
	}

	/**
	 * Working copy of the push notification settings for screen 1; checkbox listeners are given
	 * the fragment and onDestroy uploads it.
	 */
	FLObject notificationSettings;
	boolean notificationsChanged;

	/**
	 * Logs entry to the notification screen, then adds one checkbox per setting name from the
	 * remote config, each checked from the user's stored value for that name.
	 */
	private void addNotificationPreferences() {
		UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general).set(UsageEvent.CommonEventData.type, "notification_settings").submit();
		notificationSettings = flipboardManager.currentUser.getPushNotificationSettings();
		// A user without stored settings gets an empty object, so each checkbox starts from
		// getBoolean on an empty object.
		if (notificationSettings == null) {
			notificationSettings = new FLObject();
		}
		PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("pref_cat_notifications");
		// A null list from config adds no checkboxes, leaving only what the XML defines.
		List<String> pushNotificationSettings = flipboardManager.getConfigSetting().PushNotificationSettings;
		if (pushNotificationSettings != null) {
			for (String setting : pushNotificationSettings) {
				FLCheckBoxPreference checkpref = new FLCheckBoxPreference(activity);
				// Not persisted locally because the value lives in notificationSettings and is
				// uploaded in onDestroy.
				checkpref.setPersistent(false);
				checkpref.setKey(setting);
				checkpref.setTitle(flipboardManager.getDynamicString(setting));
				checkpref.setChecked(notificationSettings.getBoolean(setting));
				checkpref.setOnPreferenceClickListener(new PushToggleListener(this));
				preferenceCategory.addPreference(checkpref);
			}
		}
	}

	/**
	 * Finds logged-in services that have a matching settings class and adds a row for each, or
	 * hides the account category when none has one.
	 */
	private void addAccountPreferences() {
		PreferenceCategory accountCategory = (PreferenceCategory) findPreference("pref_cat_account_settings");
		List<ConfigService> settingsAdjustableServices = null;
		for (ConfigService service : flipboardManager.getLoggedInServices()) {
			// The class name is the service id with its first letter upper-cased; an id "abc" is
			// looked up as "Abc" in the settings package.
			String className = Format.format("flipboard.settings.%s%s", service.id.substring(0, 1).toUpperCase(), service.id.substring(1));
			try {
				// Only the class's presence matters; a ClassNotFoundException simply leaves the
				// service out.
				Class.forName(className);
				if (settingsAdjustableServices == null) {
					settingsAdjustableServices = new ArrayList<>();
				}
				settingsAdjustableServices.add(service);
			} catch (ClassNotFoundException ex) {
				;//ignore
			}
		}

		// if no logged-in service has a settings class, hide the entire section
		if (settingsAdjustableServices == null || settingsAdjustableServices.isEmpty()) {
			// Returns early after the removal so the loop below never runs against a detached
			// category.
			PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preference_screen_general");
			preferenceScreen.removePreference(accountCategory);
			return;
		}
		for (ConfigService service : settingsAdjustableServices) {
			// The service with id "flipboard" never gets its own row, though it can still keep the
			// category from being removed.
			if (!"flipboard".equals(service.id)) {
				Account account = flipboardManager.currentUser.getAccountByService(service.id);
				FLPreference preference = new FLPreference(activity);
				preference.setPersistent(false);
				preference.setTitle(service.getName());
				// The summary shows the account's screen name; a click passes the service and
				// account to ServiceClickListener.
				preference.setSummary(account.userService.screenname);
				preference.setOnPreferenceClickListener(new ServiceClickListener(this, service, account));
				preference.setIcon(new ServiceIconDrawable(service.getIcon()));
				accountCategory.addPreference(preference);
			}
		}
	}

	/**
	 * Adds one checkbox per registered log name, checked from that log's current state.
	 */
	private void addLogPreferences() {
		PreferenceCategory configureLogsCategory = (PreferenceCategory) findPreference("pref_cat_key_configure_logs");
		for (String tag : Log.getNames()) {
			FLCheckBoxPreference checkBoxPreference = new FLCheckBoxPreference(activity);
			// The "pref_key_log_" prefix is what onPreferenceChange matches to route these
			// toggles, and the title carries the log name it passes back to Log.get.
			checkBoxPreference.setKey("pref_key_log_" + tag);
			checkBoxPreference.setTitle(tag);
			checkBoxPreference.setChecked(Log.get(tag).enabled);
			checkBoxPreference.setOnPreferenceChangeListener(this);
			configureLogsCategory.addPreference(checkBoxPreference);
		}
	}

	/**
	 * Fails with a null pointer if the key is absent from the current screen, because
	 * refreshSummary reads the preference's key.
	 */
	private void refreshSummaryByKey(String key) {
		Preference preference = findPreference(key);
		refreshSummary(preference);
	}

	/**
	 * Computes the summary text for a known key and applies it. Unknown keys return without
	 * touching the summary, and a few cases set their summary themselves and return early.
	 */
	private void refreshSummary(Preference preference) {
		String summary = null;
		switch (preference.getKey()) {
		case "pref_about":
			// Shows title, version and build number separated as "title version, build".
			summary = Format.format("%s %s, %d", getString(R.string.flipboard_app_title),
					FlipboardApplication.getAppVersion(), FlipboardApplication.getBuildNumber());
			break;
		case "pref_read_later":
			// build summary
			User user = flipboardManager.currentUser;
			// Joins the names of configured services the user has an account for, comma-separated
			// in services order; with none it falls back to the "none" string.
			StringBuilder serviceList = new StringBuilder();
			for (ConfigService service : flipboardManager.services) {
				Account account = user.getAccountByService(service.id);
				if (account != null) {
					if (serviceList.length() > 0) {
						serviceList.append(", ");
					}
					serviceList.append(service.getName());
				}
			}
			if (serviceList.length() == 0) {
				serviceList.append(getResources().getString(R.string.settings_read_later_none));
			}
			summary = serviceList.toString();
			break;
		case "pref_international_content_guides":
			ConfigEdition edition = flipboardManager.currentEdition;
			if (edition != null) {
				summary = edition.displayName;
			} else {
				summary = getResources().getString(R.string.settings_content_guide_none);
			}
			break;
		case "pref_muted_sources": {
			// Adds muted authors, authors muted for the cover-stories section and muted domains;
			// for example 2 + 1 + 0 gives 3 and the plural format.
			int count = 0;
			UserState.State state = flipboardManager.currentUser.getUserStateCopy().state;
			if (state.data != null) {
				if (state.data.mutedAuthors != null) {
					count += state.data.mutedAuthors.size();
				}
				if (state.data.mutedAuthorsForSectionIdentifiers != null) {
					List<UserState.MutedAuthor> mutedForFlipboardStories = state.data.mutedAuthorsForSectionIdentifiers.get("auth/flipboard/coverstories");
					if (mutedForFlipboardStories != null) {
						count += mutedForFlipboardStories.size();
					}
				}
				count += state.data.mutedSourceDomains.size();
			}
			// Exactly one selects the singular format; zero selects the "none" string.
			if (count > 0) {
				summary = Format.format(getResources().getString(
						count == 1 ? R.string.settings_muted_authors_singular_format : R.string.settings_muted_authors_plural_format), count);
			} else {
				summary = getResources().getString(R.string.settings_muted_authors_none);
			}
		}
		break;
		case "pref_widget_updates":
			final FlipboardWidgetManager widgetManager = FlipboardWidgetManager.getInstance();
			long updateInterval = widgetManager.getUpdateInterval();
			// Intervals over 10 hours read as daily, any positive shorter interval as hourly, and
			// zero or negative as never; 24 hours is daily, 1 hour is hourly.
			if (updateInterval > DateUtils.HOUR_IN_MILLIS * 10) {
				summary = getResources().getString(R.string.widget_config_daily);
			} else if (updateInterval > 0) {
				summary = getResources().getString(R.string.widget_config_hourly);
			} else {
				summary = getResources().getString(R.string.widget_config_never);
			}
			break;
		case "pref_reduce_data":
			String data = NetworkManager.instance.mobileDataSetting;
			// A setting other than these three values leaves summary null, which clears the
			// displayed summary.
			switch (data) {
			case "enabled":
				summary = getString(R.string.settings_mobile_data_enabled);
				break;
			case "disabled":
				if (FlipboardManager.isChinaBuild) {
					summary = getString(R.string.settings_mobile_data_disabled_china);
				} else {
					summary = getString(R.string.settings_mobile_data_disabled);
				}
				break;
			case "ondemand":
				summary = getString(R.string.settings_mobile_data_ondemand);
				break;
			}
			break;
		case "pref_content_cache":
			// Defaults match the cache screen's seeded values, so an untouched install reads
			// "external" and "128MB".
			String cacheLocation = prefs.getString("cache_location", "external");
			String cacheSize = prefs.getString("cache_size", "128MB");
			//update the displayed summary
			String location = "external".equals(cacheLocation) ? getResources().getString(R.string.settings_content_cache_external) :
					getResources().getString(R.string.settings_content_cache_internal);
			summary = location + ", " + cacheSize;
			break;
		case "locale_override":
			summary = prefs.getString("locale_override", "System Provided");
			break;
		case "location_override":
			// Only presence of a stored value is checked; any non-null value reads as "China",
			// matching the two region options.
			summary = prefs.getString("location_override", null) == null ? "Disabled" : "China";
			preference.setSummary(summary);
			return;
		case "override_rss_html":
			String originalHtmlString = flipboardManager.getConfigSetting().FeedTemplateHTMLURLString;
			summary = prefs.getString("override_rss_html", originalHtmlString != null ? originalHtmlString : "http://localhost/template.html");
			break;
		case "pref_key_force_section_template":
			// Reads the static forced template, so the summary is the same in every instance of
			// this fragment.
			summary = forcedSectionTemplate == null ? "Not forced" : forcedSectionTemplate.name;
			preference.setSummary(summary);
			return;
		// The two override cases set the summary directly and return, showing the raw stored text
		// or "Not overridden".
		case "ad_override": {
			String adOverride = prefs.getString("ad_override", null);
			preference.setSummary(adOverride == null ? "Not overridden" : adOverride);
			return;
		}
		case "order_override": {
			String orderOverride = prefs.getString("order_override", null);
			preference.setSummary(orderOverride == null ? "Not overridden" : orderOverride);
			return;
		}
		case "pref_high_density_cover_template":
			summary = prefs.getString("pref_high_density_cover_template", null);
			if (summary == null) {
				summary = getResources().getString(R.string.pref_force_high_density_cover_not_forced);
			}
			break;
		// Keys without a case leave the existing summary unchanged.
		default:
			return;
		}
		// Shared exit for cases that only assigned summary; a null summary clears the text.
		preference.setSummary(summary);
	}

	/**
	 * Handles taps by key: navigation rows open other screens with NavigationHelper, and tool rows
	 * open dialogs whose listeners write prefs. result becomes true only in the cases that set it;
	 * the rest still act but return false.
	 */
	@Override
	public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		boolean result = false;
		switch (preference.getKey()) {
		case "pref_help":
			result = true;
			// The cast is on the same object the activity field holds, since flipboardActivity was
			// assigned from it.
			HelpshiftHelper.openHelp((Activity) flipboardActivity, null);
			break;
		case "pref_authorize_web_login":
			result = true;
			NavigationHelper.openLogin(flipboardActivity, null, "settings");
			break;
		case "pref_gift_of_flipboard":
			result = true;
			NavigationHelper.openGenericScreenNewTask(flipboardActivity, "settings");
			break;
		case "pref_edit_profile":
			result = true;
			Intent updateAccountIntent = new Intent(activity, UpdateAccountActivity.class);
			// Request code 7747 is not matched in onActivityResult, so no summary refresh follows
			// profile editing.
			startActivityForResult(updateAccountIntent, 7747);
			break;
		case "pref_sign_out": {
			result = true;
			// The service name shown in the sign-out title is this fixed string; the positive
			// button's listener receives the fragment.
			String signedOutService = "Newsapp";
			new AlertBuilder(activity)
					.setTitle(Format.format(getString(R.string.confirm_sign_out_title_format), signedOutService))
					.setPositiveButton(R.string.sign_out, new ApplyPreferenceListener(this))
					.setNegativeButton(R.string.cancel_button, null)
					.setMessage(R.string.confirm_sign_out_msg_flipboard)
					.show();
		}
		break;
		case "pref_international_content_guides":
			result = true;
			// Passing true asks the content-guide task to show the edition dialog once the file
			// arrives; any earlier request is replaced.
			loadContentGuide(true);
			break;
		case "pref_notification_settings":
			result = true;
			NavigationHelper.openSettings(activity, 1, null);
			break;
		case "pref_muted_sources":
			result = true;
			// Request code 4 makes onActivityResult refresh the muted-sources summary when the
			// mute screen returns.
			startActivityForResult(new Intent(activity, MuteActivity.class), 4);
			break;
		case "pref_advanced":
			result = true;
			NavigationHelper.openSettings(activity, 2, null);
			break;
		case "pref_content_cache":
			result = true;
			NavigationHelper.openSettings(activity, 3, null);
			break;
		case "pref_content_cache_clear":
			result = true;
			new AlertBuilder(activity)
					.setTitle(R.string.settings_content_cache)
					.setMessage(R.string.settings_content_cache_confirm)
					.setNegativeButton(R.string.cancel_button, null)
					.setPositiveButton(R.string.ok_button, new ClearCacheListener(this))
					.show();
			break;
		case "pref_widget_updates":
			// In debug builds this case does nothing, so the row is inert there.
			if (!flipboardManager.isDebug) {
				final FlipboardWidgetManager widgetManager = FlipboardWidgetManager.getInstance();
				long updateInterval = widgetManager.getUpdateInterval();
				final SharedPreferences prefs = FlipboardWidgetManager.getPreferences(activity);
				int currentUpdateChoice;
				// An interval of -1 resets the stored choice to index 0, the same index selected
				// below for any non-positive interval.
				if (updateInterval == -1L) {
					prefs.edit().putInt("widget_updates", 0).apply();
				}
				// The preselected choice is 0 for off, 1 for under 2 hours and 2 otherwise; 90
				// minutes selects 1, 3 hours selects 2.
				if (updateInterval <= 0L) {
					currentUpdateChoice = 0;
				} else if (updateInterval > 0L && updateInterval < DateUtils.HOUR_IN_MILLIS * 2L) {
					currentUpdateChoice = 1;
				} else {
					currentUpdateChoice = 2;
				}
				AlertBuilder alert = new AlertBuilder(activity)
						.setTitle(R.string.widget_config_title);
				// The listener gets the widget prefs and manager so it can store the new choice
				// and apply it.
				WidgetUpdateIntervalListener listener = new WidgetUpdateIntervalListener(this, prefs, widgetManager);
				alert.setSingleChoiceItems(alert.context.getResources().getTextArray(
								R.array.pref_widget_updates), currentUpdateChoice, listener)
						.show();
			}
			break;
		case "pref_reduce_data":
			final String[] options;
            if (FlipboardManager.isChinaBuild) {
                options = getResources().getStringArray(R.array.pref_data_usage_china);
            } else {
                options = getResources().getStringArray(R.array.pref_data_usage);
            }
			// Maps the setting to its dialog index, enabled 0, ondemand 1, disabled 2; any other
			// value keeps -1.
			int current = -1;
			String setting = NetworkManager.instance.mobileDataSetting;
			switch (setting) {
			case "enabled":
				current = 0;
				break;
			case "disabled":
				current = 2;
				break;
			case "ondemand":
				current = 1;
				break;
			}
			new AlertBuilder(activity)
					.setTitle(R.string.settings_mobile_data)
					.setSingleChoiceItems(options, current, new ReduceDataChoiceListener(this))
					.show();
			break;
		case "pref_fetch_for_offline":
			// Starts a sync task over the current user's sections.
			new FeedSyncTask(flipboardActivity, flipboardManager.currentUser.sections).start();
			break;
		case "pref_tools":
			NavigationHelper.openSettings(activity, 4, null);
			break;
		case "pref_key_labs":
			NavigationHelper.openSettings(activity, 5, null);
			break;
		case "pref_key_experiments":
			NavigationHelper.openSettings(activity, 7, null);
			break;
		case "pref_key_requests_log":
			startActivity(GenericFragmentActivity.createIntent(activity, "Request Log", 3, "settings"));
			break;
		case "pref_key_configure_logs":
			NavigationHelper.openSettings(activity, 6, null);
			break;
		case "pref_key_changelog":
			// Shows a bundled HTML asset inside the dialog's custom view.
			WebView webView = new WebView(flipboardActivity);
			webView.loadUrl("file:///android_asset/changelog.html");
			new AlertBuilder(flipboardActivity)
					.setTitle("Changelog")
					.setCustomView(webView)
					.setPositiveButton("Done", null)
					.show();
			break;
		case "server_baseurl":
			// The server, ad-server, locale and section-template rows use the dialog methods near
			// the end of this class.
			showServerUrlDialog();
			break;
		case "app_version_value":
			View dialogLayout = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
			FLEditText flEditText = (FLEditText) dialogLayout.findViewById(R.id.edit_text);
			flEditText.setHint(R.string.enter_app_version);
			// Phone input plus a key listener accepting only digits and dots, so only the numeric
			// part of the version can be typed.
			flEditText.setRawInputType(InputType.TYPE_CLASS_PHONE);
			flEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
			String valueText = prefs.getString("app_version_value", appVersionName);
			Matcher matcher = versionPattern.matcher(valueText);
			final String postVersion;
			// The field shows only group 1; group 3 is kept so the override listener can reattach
			// it. For "1.2-override-x" the field shows "1.2" and postVersion is "-x".
			if (matcher.matches()) {
				String versionNumber = matcher.group(1);
				// Null when the stored value has no suffix after the number.
				postVersion = matcher.group(3);
				flEditText.setText(versionNumber);
				flEditText.setSelection(versionNumber.length());
			} else {
				// An unmatched value leaves the field empty and the suffix as an empty string.
				postVersion = "";
			}

			new AlertBuilder(activity)
					.setTitle(R.string.pref_app_version_value)
					.setCustomView(dialogLayout)
					.setPositiveButton(R.string.done_button, new AppVersionOverrideListener(this, flEditText, postVersion))
					.setNegativeButton(R.string.cancel_button, null)
					.setNeutralButton(R.string.default_button, new DefaultAppVersionListener(this))
					.useBrandColor()
					.show();
			break;
		case "flipmag_proxy_server":
			dialogLayout = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
			flEditText = (FLEditText) dialogLayout.findViewById(R.id.edit_text);
			flEditText.setHint(R.string.enter_url);
			flEditText.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_URI);

			// Prefills the stored proxy, falling back to the same default seeded for this key in
			// onCreate.
			flEditText.setText(prefs.getString("flipmag_proxy_server", "http://cdn.newsapp.example/mag-beta/mag"));
			new AlertBuilder(activity)
					.setTitle(R.string.pref_flipmag_proxy_host)
					.setCustomView(dialogLayout)
					.setPositiveButton(R.string.done_button, new ProxyServerDialogListener(this, flEditText))
					.setNegativeButton(R.string.cancel_button, null)
					.setNeutralButton(R.string.default_button, new DefaultFlipmagProxyListener(this))
					.useBrandColor()
					.show();
			break;
		case "adserver_baseurl":
			showAdServerDialog();
			break;
		case "ad_override":
			dialogLayout = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
			flEditText = (FLEditText) dialogLayout.findViewById(R.id.edit_text);
			flEditText.setHint(R.string.internal_ad_override);
			flEditText.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_URI);

			// The two override dialogs prefill the stored value or leave the field empty; the
			// neutral button's listener receives only the fragment.
			flEditText.setText(prefs.getString("ad_override", null));
			new AlertBuilder(activity)
					.setTitle(R.string.internal_ad_override)
					.setCustomView(dialogLayout)
					.setPositiveButton(R.string.confirm_button, new SetAdOverrideListener(this, flEditText))
					.setNegativeButton(R.string.cancel_button, null)
					.setNeutralButton(R.string.default_button, new ClearAdOverrideListener(this))
					.show();
			break;
		case "order_override":
			dialogLayout = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
			flEditText = (FLEditText) dialogLayout.findViewById(R.id.edit_text);
			flEditText.setHint(R.string.internal_order_override);
			flEditText.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_URI);

			flEditText.setText(prefs.getString("order_override", null));
			new AlertBuilder(activity)
					.setTitle(R.string.internal_order_override)
					.setCustomView(dialogLayout)
					.setPositiveButton(R.string.confirm_button, new SetOrderOverrideListener(this, flEditText))
					.setNegativeButton(R.string.cancel_button, null)
					.setNeutralButton(R.string.default_button, new ClearOrderOverrideListener(this))
					.show();
			break;
		case "flipmag2_url":
			dialogLayout = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
			flEditText = (FLEditText) dialogLayout.findViewById(R.id.edit_text);
			flEditText.setHint(R.string.pref_flipmag_2_url);
			flEditText.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_URI);

			flEditText.setText(prefs.getString("flipmag2_url", "http://cdn.newsapp.example/mag2"));
			new AlertBuilder(activity)
					.setTitle(R.string.pref_flipmag_2_url)
					.setCustomView(dialogLayout)
					.setPositiveButton(R.string.confirm_button, new SetFlipmag2UrlListener(this, flEditText))
					.setNegativeButton(R.string.cancel_button, null)
					.setNeutralButton(R.string.default_button, new ClearFlipmag2UrlListener(this))
					.show();
			break;
		case "locale_override":
			showLocaleDialog();
			break;
		case "location_override":
			// Index 0 is "No Override" when no location override is active, index 1 otherwise.
			int which = NetworkManager.instance.locationOverride == null ? 0 : 1;
			new AlertBuilder(activity)
					.setTitle(R.string.pref_location_override)
					.setSingleChoiceItems(regionOptions, which, new LocationOverrideListener(this))
					.show();
			break;
		case "override_rss_html":
			dialogLayout = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
			flEditText = (FLEditText) dialogLayout.findViewById(R.id.edit_text);
			flEditText.setHint(R.string.enter_url);

			// Prefilled with the stored override or empty; the hint set next replaces the first
			// hint.
			flEditText.setText(prefs.getString("override_rss_html", ""));
			flEditText.setHint("http://localhost/template.html");
			new AlertBuilder(activity)
					.setTitle(R.string.pref_rss_html_location)
					.setCustomView(dialogLayout)
					.setPositiveButton(R.string.ok_button, new SetRssHtmlListener(this, flEditText))
					.setNeutralButton(R.string.default_button, new ResetRssHtmlListener(this, flEditText))
					.setNegativeButton(R.string.cancel_button, null)
					.show();
			break;
		case "pref_key_crash":
			// Throws an unchecked exception out of the click handler, so tapping this row crashes
			// the app.
			throw new RuntimeException("Test crash");
		case "pref_key_update_prompt":
			flipboardManager.showUpdateAlert((Activity) flipboardActivity);
			break;
		case "pref_key_force_section_template":
			showSectionTemplateDialog();
			break;
		case "pref_key_wipe_hints_usage":
			// clearLocalUsage returns how many cached events it removed, which the toast reports.
			int hintsRemoved = HintManager.instance.clearLocalUsage();
			flipboardActivity.getToast().showWithIcon(R.drawable.progress_check, Format.format("Removed %d cached events", hintsRemoved));
			break;
		case "pref_key_flua_link":
			EditTextDialog dialog = new EditTextDialog();
			// A stored email prefills the dialog; otherwise only a hint is shown.
			String email = FlipboardManager.instance.preferences.getString("pref_key_flua_link_email", null);
			if (email != null) {
				dialog.text = email;
			} else {
				dialog.hint = "Hipchat Login Email";
			}
			dialog.inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			dialog.singleLine = true;
			// With autoDismiss off, the dialog stays open until its listener closes it.
			dialog.autoDismiss = false;
			dialog.message = "Send your device's FLUA url to hipchat";
			dialog.setPositiveText(R.string.ok_button);
			dialog.setNegativeText(R.string.cancel_button);
			// showIfActive receives the activity and the tag "flua_dialog".
			dialog.listener = new EmailSubmitDialogListener(dialog, flipboardActivity);
			dialog.showIfActive(flipboardActivity, "flua_dialog");
			break;
		case "pref_high_density_cover_template":
			final String notForced = getResources().getString(R.string.pref_force_high_density_cover_not_forced);
			// Index 0 is the not-forced label and the other two are fixed names; the listener
			// receives this same array to map the chosen index back.
			final String[] items = {notForced, "Home Feed Cover Stacked", "Home Feed Cover Side By Side"};
			new AlertBuilder(activity)
					.setTitle(R.string.pref_force_high_density_cover)
					.setItems(items, new HighDensityCoverListener(this, items))
					.show();
			break;
		case "pref_key_wipe_persistent_hints_usage":
			// Resets the persistent hint store and confirms with a toast; result stays false.
			HintStateStore.getInstance().reset();
			this.flipboardActivity.getToast().showWithIcon(R.drawable.progress_check, Format.format("Persistent Hints usage cleared!"));
			break;
		default:
			break;
		}
		// False also covers unknown keys, leaving their default handling to the framework.
		return result;
	}

	/**
	 * Applies toggles whose effect is immediate. Returning true lets the framework store the new
	 * value; false makes it keep the old one.
	 */
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		// Starts true so handled cases accept the change; only unmatched keys flip it to false.
		boolean result = true;
		String key = preference.getKey();
		switch (key) {
		case "fullscreen":
			if ((Boolean) newValue) {
				flipboardActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				flipboardActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			break;
		case "pref_key_replace_native_ads_with_video":
		case "pref_key_enable_leak_canary":
			showRestartDialog();
			break;
		default:
			// Log checkboxes are recognized by their key prefix rather than a fixed key, since
			// there is one per log name.
			if (key.contains("pref_key_log_")) {
				// The title holds the log name because addLogPreferences set it from the same
				// name.
				String tag = preference.getTitle().toString();
				boolean enabled = (boolean) newValue;
				Log.get(tag).setEnabled(enabled);
			} else {
				// Changes to any other preference wired to this listener are rejected and not
				// stored.
				result = false;
			}
			break;
		}
		return result;
	}

	/**
	 * Attaches the shared change listener and runs it once with the stored string, "" when
	 * missing, so the summary is correct before the user changes anything.
	 */
	private void bindPreference(Preference preference) {
		preference.setOnPreferenceChangeListener(preferenceChangeListener);
		preferenceChangeListener.onPreferenceChange(preference, prefs.getString(preference.getKey(), ""));
	}

	/**
	 * Refreshes the summary that the returning screen may have changed; the first matching branch
	 * wins.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This branch tests the result code rather than the request code, so a result of 10
		// refreshes the read-later summary regardless of request.
		if (resultCode == 10) {
			refreshSummaryByKey("pref_read_later");
		} else if (requestCode == 2) {
			//refresh the cache info
			refreshSummaryByKey("pref_content_cache");
		} else if (requestCode == 4) {
			// refresh the muted summary
			refreshSummaryByKey("pref_muted_sources");
		}
	}

	/**
	 * One listener instance shared by every bound preference and by setAppVersion, so all bound
	 * summaries are updated the same way.
	 */
	final Preference.OnPreferenceChangeListener preferenceChangeListener = new PreferenceChangeListener(this);
	/**
	 * The in-flight content-guide request and its listener, kept together so either a new load or
	 * onDestroy can detach the listener.
	 */
	RemoteFileWatcher contentGuideRequest;
	RemoteFileListener contentGuideListener;

	/**
	 * Requests the content guide file, replacing any pending request.
	 */
	private void loadContentGuide(boolean doLocalEditionWhenLoaded) {
		// Detaches the previous listener first, so only the newest request's task can respond when
		// the file arrives.
		if (contentGuideRequest != null) {
			contentGuideRequest.removeListener(contentGuideListener);
		}
		contentGuideListener = new ContentGuideTask(this, doLocalEditionWhenLoaded);
		// The listener is stored before the request is made, so it is in place to be detached
		// later.
		contentGuideRequest = flipboardManager.requestFile("contentGuide.json", contentGuideListener);
	}

	/**
	 * Shows a single-choice list of known server hosts plus a custom entry; the Done, Reset and
	 * item listeners receive the options, current host and merged set.
	 */
	final void showServerUrlDialog() {
		// Copies the stored set into a new HashSet, so adding the built-in hosts does not alter
		// the set held by SharedPreferences.
		HashSet<String> serverBaseUrls = new HashSet<>(prefs.getStringSet("server_base_urls", new HashSet<String>()));
		serverBaseUrls.addAll(SettingsFragment.serverBaseUrls);
		String currentBaseUrl = prefs.getString("server_baseurl", "https://prod.newsapp.example");
		// The array has one extra slot; toArray leaves it null, and the next line fills it with
		// the custom label.
		String[] options = serverBaseUrls.toArray(new String[serverBaseUrls.size() + 1]);
		options[options.length - 1] = getString(R.string.custom);
		// Sorting places the custom label by string order rather than at the end, so later code
		// must find it by value, not by position.
		Arrays.sort(options);
		// -1 when the current host is in neither set, so no item is preselected.
		int which = Arrays.asList(options).indexOf(currentBaseUrl);
		new AlertBuilder(activity)
				.setTitle(R.string.pref_server_host)
				.setSingleChoiceItems(options, which, new CustomServerChoiceListener(this))
				.setPositiveButton(R.string.done_button, new ServerChoiceListener(this, options, currentBaseUrl, serverBaseUrls))
				.setNegativeButton(R.string.cancel_button, null)
				.setNeutralButton(R.string.reset_button, new ResetServerListener(this))
				.useBrandColor()
				.show();
	}

	/**
	 * Same flow as showServerUrlDialog for ad hosts, with defaultAdServerUrl as the fallback
	 * current value.
	 */
	final void showAdServerDialog() {
		HashSet<String> adServerBaseUrls = new HashSet<>(prefs.getStringSet("ad_server_base_urls", new HashSet<String>()));
		adServerBaseUrls.addAll(SettingsFragment.adServerBaseUrls);
		String currentBaseUrl = prefs.getString("adserver_baseurl", defaultAdServerUrl());
		// As with servers, the extra slot holds the custom label, and sorting decides its final
		// position.
		String[] options = adServerBaseUrls.toArray(new String[adServerBaseUrls.size() + 1]);
		options[options.length - 1] = getString(R.string.custom);
		Arrays.sort(options);
		int which = Arrays.asList(options).indexOf(currentBaseUrl);
		new AlertBuilder(activity)
				.setTitle(R.string.pref_ad_server)
				.setSingleChoiceItems(options, which, new ResetConfirmListener(this))
				.setPositiveButton(R.string.done_button, new AdServerChoiceListener(this, options, currentBaseUrl, adServerBaseUrls))
				.setNegativeButton(R.string.cancel_button, null)
				.setNeutralButton(R.string.reset_button, new AdServerResetListener(this))
				.useBrandColor()
				.show();
	}

	/**
	 * Preselects the stored locale. A stored value outside the list is placed at the front so it
	 * can still be shown as selected.
	 */
	final void showLocaleDialog() {
		String currentLocale = prefs.getString("locale_override", null);
		int which = 0;
		// Starts at 1 so index 0 is chosen only by default, never by a match; a stored "System
		// Provided" also ends at 0.
		for (int i = 1; i < localeOptions.length; i++) {
			if (localeOptions[i].equals(currentLocale)) {
				which = i;
			}
		}
		String[] locales;
		// For a stored "en_IE" the list becomes "en_IE" followed by all standard options, and
		// index 0 selects it. With null or "System Provided" stored, the standard list is used
		// unchanged.
		if (which == 0 && currentLocale != null && !currentLocale.equals(localeOptions[0])) {
			locales = new String[localeOptions.length + 1];
			locales[0] = currentLocale;
			System.arraycopy(localeOptions, 0, locales, 1, localeOptions.length);
		} else {
			locales = localeOptions;
		}
		new AlertBuilder(activity)
				.setTitle(R.string.pref_locale_override)
				.setSingleChoiceItems(locales, which, new LocaleChoiceListener(this, locales, currentLocale))
				.show();
	}

	private void showSectionTemplateDialog() {
		// Slot 0 is "Not forced" and template i goes to slot i + 1, so a chosen index n greater
		// than 0 refers to validTemplates entry n - 1.
		String[] templateNames = new String[FlipboardApplication.instance.validTemplates.size() + 1];
		templateNames[0] = "Not forced";
		List<SectionPageTemplate> validTemplates = FlipboardApplication.instance.validTemplates;
		int length = validTemplates.size();
		for (int i = 0; i < length; i++) {
			SectionPageTemplate template = validTemplates.get(i);
			templateNames[i + 1] = template.name;
		}

		new AlertBuilder(activity)
				.setTitle(R.string.pref_force_section_template)
				.setItems(templateNames, new ForceSectionTemplateListener(this))
				.show();
	}

	/**
	 * Debug builds get the beta ad host and other builds the production one; used both for seeding
	 * and as the fallback when reading the stored value.
	 */
	public static String defaultAdServerUrl() {
		return FlipboardManager.instance.isDebug ? "https://ad-beta.newsapp.example" : "https://ad.newsapp.example";
	}

	/**
	 * Offers an immediate restart or a later one; the positive button's listener receives the
	 * fragment.
	 */
	final void showRestartDialog() {
		new AlertBuilder(activity)
				.setMessage(R.string.restart_dialog_text)
				.setNegativeButton(R.string.restart_dialog_button_later, null)
				.setPositiveButton(R.string.restart_dialog_button_ok, new RestartAppListener(this))
				.show();
	}
}
