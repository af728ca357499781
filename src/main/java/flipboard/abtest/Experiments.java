/*
 * Records experiment memberships as comma-separated "id_group" pairs from two sources: pairs
 * assigned on the client, kept in preferences under experiments_from_client, and the server's
 * response, kept there as JSON under experiments_from_server. Server data, whether fresh or
 * reloaded at startup through loadServerExperiments, passes through applyServerExperiments. That
 * method sets ExperimentFlags for recognised client_test entries and collects them in
 * clientTestExperiments, while every other entry goes into serverExperiments. getAllExperiments
 * joins the client, server and client-test lists. The two static fields live only in memory, so
 * server pairs appear in that report only after an apply in the current process.
 */
package flipboard.abtest;

import android.content.SharedPreferences;

import flipboard.app.FlipboardApplication;
import flipboard.json.JsonUtils;
import flipboard.model.FLObject;
import flipboard.service.HintStateStore;
import flipboard.service.HockeyCrashListener;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.CommonUtils;
import flipboard.util.FlipboardUtil;
import flipboard.util.FlipboardUtil.ErrorSeverity;

import java.security.InvalidParameterException;
import java.util.Locale;

import net.hockeyapp.android.ExceptionHandler;

/**
 * Keeps track of the experiment groups assigned by the server and by the client.
 */
public final class Experiments {
	/**
	 * Stays null until an apply yields at least one non-client-test pair, and keeps its old value
	 * when a later apply yields none.
	 */
	private static String serverExperiments;
	/**
	 * Replaced with a new builder on every apply, so it only lists client tests from the most
	 * recent server data.
	 */
	private static StringBuilder clientTestExperiments = new StringBuilder();

	/**
	 * Save an experiment group that was assigned on the client so it is reported with the other experiments.
	 */
	public static void addClientExperiment(String experimentId, String groupId) {
		// Both parts are required; an empty or null id or group throws instead of storing a pair
		// like "210_".
		if (CommonUtils.isEmpty(experimentId) || CommonUtils.isEmpty(groupId)) {
			throw new IllegalArgumentException("Experiment Id:" + experimentId + " or group id:" + groupId + " is null or empty");
		}
		// For example, experimentId "210" and groupId "3" give "210_3".
		String experiment = Format.format("%s_%s", experimentId, groupId);
		String s = FlipboardManager.instance.preferences.getString("experiments_from_client", null);
		if (s == null || s.length() == 0) {
			s = experiment;
		} else {
			// We don't want to add the same experiment twice
			if (!("," + s + ",").contains("," + experiment + ",")) {
				// Wrapping both sides in commas makes the check match whole pairs: with stored
				// "99_1,210_3", adding "9_1" is not mistaken for part of "99_1", while adding
				// "210_3" again is skipped.
				s = Format.format("%s,%s", s, experiment);
			}
		}
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a following getAllExperiments already sees the new pair.
		FlipboardManager.instance.preferences.edit().putString("experiments_from_client", s).apply();
	}

	/**
	 * Save the experiments that the server returns
	 */
	public static void saveServerExperiments(FLObject experiments) {
		// A null response is ignored, leaving the previously stored JSON and flags in place.
		if (experiments != null) {
			// The JSON is persisted before applying, so loadServerExperiments can rebuild the same
			// flags on a later launch.
			FlipboardManager.instance.preferences.edit().putString("experiments_from_server", JsonUtils.toJson(experiments)).apply();
			applyServerExperiments(experiments);
		}
	}

	/**
	 * Reapplies the stored server response; with no stored key it does nothing, and if the JSON
	 * parses to null it reports a warning with the raw text.
	 */
	public static void loadServerExperiments(SharedPreferences preferences) {
		String json = preferences.getString("experiments_from_server", null);
		if (json != null) {
			FLObject obj = JsonUtils.fromJson(json, FLObject.class);
			if (obj != null) {
				applyServerExperiments(obj);
			} else {
				FlipboardUtil.reportError(new RuntimeException("Experiments was null, but json was not"),
						ErrorSeverity.WARNING, json);
			}
		}
	}

	/**
	 * Returns all experiment pairs that are running. Its a string in this format id1_pair1,id2_pair2.
	 */
	public static String getAllExperiments() {
		// The result lists client pairs first, then server pairs, then client-test pairs, with
		// commas only between non-empty parts.
		StringBuilder builder = new StringBuilder();

		String clientExperiments = FlipboardManager.instance.preferences.getString("experiments_from_client", null);
		if (clientExperiments != null && clientExperiments.length() > 0) {
			builder.append(clientExperiments);
		}
		if (serverExperiments != null) {
			if (builder.length() != 0) {
				builder.append(",");
			}
			builder.append(serverExperiments);
		}
		if (clientTestExperiments != null && clientTestExperiments.length() > 0) {
			if (builder.length() != 0) {
				builder.append(",");
			}
			builder.append(clientTestExperiments);
		}
		return builder.toString();
	}

	/**
	 * Synchronized on the class so two applies cannot interleave their rebuilding of the static
	 * lists and flags.
	 */
	private static synchronized void applyServerExperiments(FLObject experiments) {
		StringBuilder builder = new StringBuilder();
		clientTestExperiments = new StringBuilder();

		// Each key is an experiment id whose value holds a "group" string and an optional
		// "client_test" flag that defaults to false.
		for (String serverExperimentId : experiments.keySet()) {
			FLObject checkServerForExperiment = experiments.getObject(serverExperimentId);
			boolean isClientTest = checkServerForExperiment.getBoolean("client_test", false);
			String userGroupId = checkServerForExperiment.getString("group");
			if (!CommonUtils.isEmpty(userGroupId)) {
				// Only the ids handled by the switch below are recorded; any other client_test id
				// leaves gotExperiment false and is dropped.
				if (isClientTest) { // code for the client test is below

					boolean gotExperiment = false;
					switch (serverExperimentId) {
						case "112":
							SharedPreferences.Editor editor = FlipboardManager.instance.preferences.edit();
							// Groups 1, 2 and 6 clear the short layout flag, 3, 4 and 5 set it,
							// and any other group leaves it unchanged but is still recorded.
							switch (userGroupId) {
								case "1":
								case "2":
								case "6":
									ExperimentFlags.useShortLayout = false;
									break;
								case "3":
								case "4":
								case "5":
									ExperimentFlags.useShortLayout = true;
									break;
								default:
									break;
							}
							editor.apply();
							gotExperiment = true;
							break;
						case "205":
							// Experiment 205 is recorded only when the hint conditions hold for
							// this group.
							gotExperiment = shouldShowHintExperiment(userGroupId);
							break;
						case "78":
							// Only group "2" enables the flag; every other group clears it.
							ExperimentFlags.experiment78Enabled = "2".equals(userGroupId);
							gotExperiment = true;
							break;
						case "108":
							gotExperiment = true;
							// Groups 1 and 4 give mode 0, group 3 gives mode 2, and group 2 or any
							// unlisted group gives mode 1.
							switch (userGroupId) {
								case "2":
								default:
									ExperimentFlags.mode108 = 1;
									break;
								case "1":
								case "4":
									ExperimentFlags.mode108 = 0;
									break;
								case "3":
									ExperimentFlags.mode108 = 2;
									break;
							}
							break;
					}
					if (gotExperiment) {
						if (clientTestExperiments.length() != 0) {
							clientTestExperiments.append(',');
						}
						// For example, id "78" with group "2" appends "78_2".
						clientTestExperiments.append(serverExperimentId).append('_').append(userGroupId);
					}
				} else {

					// For example, entries 12 with group "a" and 34 with group "b" build
					// "12_a,34_b", in keySet order.
					if (builder.length() != 0) {
						builder.append(",");
					}
					builder.append(serverExperimentId).append("_").append(userGroupId);
				}
			} else if (FlipboardManager.instance.isDebug) {
				Exception groupIdIsEmpty = new InvalidParameterException("Group id is null or empty for Experiment: " + serverExperimentId);
				// Only report in debug builds
				ExceptionHandler.saveException(groupIdIsEmpty, new HockeyCrashListener());
			}
		}
		// If no plain server pairs were built, the previous serverExperiments string is kept
		// rather than cleared.
		if (builder.length() > 0) {
			serverExperiments = builder.toString();
		}
	}

	/**
	 * Returns true only on a non-tablet layout with an English default locale and new hints
	 * pending, and only for groups 1 to 4. Group 1 also marks new hints as shown, group 2 marks
	 * both hints, and groups 3 and 4 set no flag. Flags are never cleared when this returns false.
	 */
	public static boolean shouldShowHintExperiment(String group) {
		boolean enabled = false;
		if (!FlipboardApplication.instance.isTabletLayout && Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())
				&& HintStateStore.getInstance().hintState.shouldShowNewHints) {
			if ("1".equals(group)) {
				enabled = true;
				ExperimentFlags.newHintsShown = true;
			} else if ("2".equals(group)) {
				enabled = true;
				ExperimentFlags.newHintsShown = true;
				ExperimentFlags.secondHintShown = true;
			} else if ("3".equals(group) || "4".equals(group)) {
				enabled = true;
			}
		}
		return enabled;
	}

	/**
	 * Returns 250 under the short layout set by experiment 112, otherwise 300.
	 */
	public static int getLimit() {
		return ExperimentFlags.useShortLayout ? 250 : 300;
	}
}
