/*
 * Decides when to show configured hints next to registered views, and keeps the local counters
 * that hint rules read. onHintsLoaded parses hint JSON into a config and a per-target map; until
 * it succeeds, tryShowHint does nothing. Screens register views under target keys. tryShowHint
 * then walks that key's hints, checking running animations, the condition tree, a per-session cap
 * and a minimum gap since the last hint, and acts on the first hint that passes. Only one hint may
 * present at a time: tryShowHint claims the hintPresenting flag and markHintShown releases it,
 * also counting shown hints for the caps. logLocalAction writes count and timestamp keys that
 * measure reads back for conditions.
 */
package flipboard.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import flipboard.abtest.ExperimentFlags;
import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.flipping.FlipUtil;
import flipboard.gui.hints.PulseHintExitRunnable;
import flipboard.gui.hints.PulseHintView;
import flipboard.gui.hints.ShowHintRunnable;
import flipboard.json.JsonUtils;
import flipboard.model.ConfigHints;
import flipboard.model.Magazine;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HintManager {
    public static final Log LOG = Log.get("hint");
    /**
     * Local usage store shared by logLocalAction, measure and clearLocalUsage; its keys are an
     * action name plus "__count_" or "__updated_".
     */
    final SharedPreferences prefs;
    /**
     * List of hints, indexed by target key.
     */
    Map<String, List<ConfigHints.Hint>> hintsByTarget;
    /**
     * Set together with hintsByTarget by onHintsLoaded; its session cap and separation interval
     * drive the checks in tryShowHint.
     */
    ConfigHints config;
    /**
     * One view per key; registering a key again replaces the earlier view.
     */
    Map<String, View> viewsByKey = new ArrayMap<>();
    /**
     * Changed only by markHintShown with presented true, and kept in memory only, so it starts
     * from zero in each new manager.
     */
    private int sessionHintCount;
    /**
     * A value of 0 means no hint has been presented yet, which skips the time-gap check in
     * tryShowHint.
     */
    private long lastHintTimeMillis;
    /**
     * True from the claim in tryShowHint until markHintShown. It is volatile so the check outside
     * the lock sees writes from other threads.
     */
    private volatile boolean hintPresenting;

    public static HintManager instance;

    public HintManager() {
        // Each new manager replaces the static instance.
        instance = this;
        this.prefs = FlipboardApplication.instance.getSharedPreferences("flipboard_local_usage", Context.MODE_PRIVATE);
    }

    /**
     * Takes the hints of hints.json, by target.
     */
    public final void onHintsLoaded(byte[] data) {
        try {
            // The map is built in full before either field is set, so a parse failure leaves the
            // previous config and map in place. A config with no hint list gives an empty map, in
            // which no key finds hints.
            ConfigHints hints = JsonUtils.fromJson(new ByteArrayInputStream(data), ConfigHints.class);
            Map<String, List<ConfigHints.Hint>> byTarget = new ArrayMap<>();
            if (hints.hints != null) {
                for (ConfigHints.Hint hint : hints.hints) {
                    List<ConfigHints.Hint> list = byTarget.get(hint.target);
                    if (list == null) {
                        list = new ArrayList<>();
                        byTarget.put(hint.target, list);
                    }
                    list.add(hint);
                }
            }
            config = hints;
            hintsByTarget = byTarget;
        } catch (RuntimeException e) {
            LOG.error("failed to read hints: %-e", e);
        }
    }

    public final void registerView(View view, String key) {
        viewsByKey.put(key, view);
    }

    public final void unregisterView(String key) {
        viewsByKey.remove(key);
    }

    public final void showTabHints() {
        // A key with no registered view is dropped by the null check in tryShowHint.
        tryShowHint(viewsByKey.get("homeTabHint"), "homeTabHint");
        tryShowHint(viewsByKey.get("searchTabHint"), "searchTabHint");
    }

    public final void tryShowHint(View view, String key) {
        // The cheap global gates come first. A missing or hidden view, hints turned off, offline
        // mode, the experiment flag, no loaded hints, or a view off screen each ends the call with
        // nothing shown.
        if (view == null) {
            return;
        }
        if (!FlipboardManager.instance.preferences.getBoolean("show_hints", true)) {
            return;
        }
        if (!User.isNotOfflineMode()) {
            return;
        }
        if (ExperimentFlags.experiment78Enabled) {
            return;
        }
        if (!view.isShown()) {
            return;
        }
        if (hintsByTarget == null) {
            return;
        }
        if (!DisplayUtil.isOnScreen(view)) {
            LOG.debug("Could not show %s, view was off of the screen", key);
            return;
        }
        LOG.debug("TRY SHOW %s %s", key, view);
        List<ConfigHints.Hint> hintList = hintsByTarget.get(key);
        if (hintList == null) {
            return;
        }
        // Hints are tried in config order. A rejected hint lets the loop go on to the next; the
        // first hint that passes every gate ends the call, whether or not it gets presented.
        for (ConfigHints.Hint hint : hintList) {
            boolean reject = false;
            // While any flip animation is running, each hint in turn is rejected.
            if (FlipUtil.getRunningAnimations() != 0) {
                reject = true;
            }
            if (!reject) {
                reject = !conditionsMet(hint.conditions);
            }
            // Global caps only apply with a config and when the hint does not ignore them
            boolean checkCaps = config != null && !hint.ignoresGlobalCaps;
            // A cap of 0 or less turns the session cap off, and the debug preference
            // ignore_hint_session_freq_cap lets hints past it.
            if (!reject && checkCaps && config.hintsPerSessionFrequencyCap > 0) {
                // With a cap of 3 a hint is rejected once sessionHintCount reaches 3, allowing
                // three hints per session.
                if (sessionHintCount >= config.hintsPerSessionFrequencyCap) {
                    if (!FlipboardManager.instance.preferences.getBoolean("ignore_hint_session_freq_cap", false)) {
                        LOG.info("HIT SESSION FREQ CAP: %s %s/%s", hint.id, sessionHintCount, config.hintsPerSessionFrequencyCap);
                        reject = true;
                    }
                }
            }
            if (!reject && checkCaps && lastHintTimeMillis > 0) {
                // Whole seconds since the last presented hint. With a separation of 60, a hint
                // last shown 45 s ago gives 45 <= 60 and is rejected, while one shown 61 s ago
                // passes.
                long elapsedSeconds = (System.currentTimeMillis() - lastHintTimeMillis) / DateUtils.SECOND_IN_MILLIS;
                if (elapsedSeconds <= config.hintSeparationTimeInterval) {
                    if (FlipboardManager.instance.preferences.getBoolean("ignore_hint_time_freq_cap", false)) {
                        LOG.info("ignoring TIME FREQ CAP: %s %s/%s", hint.id, elapsedSeconds, config.hintSeparationTimeInterval);
                    } else {
                        LOG.info("HIT TIME FREQ CAP: %s %s/%s", hint.id, elapsedSeconds, config.hintSeparationTimeInterval);
                        reject = true;
                    }
                }
            }
            if (!reject) {
                LOG.debug("TRY PRESENT: %s %s %s", key, hint.id, view);
                // Double-checked claim: the volatile read skips the lock when a hint is already
                // up, and the second check inside the lock lets only one caller set the flag.
                reject = true;
                if (!hintPresenting) {
                    synchronized (this) {
                        if (!hintPresenting) {
                            hintPresenting = true;
                            reject = false;
                        }
                    }
                }
                if (!reject) {
                    FlipboardActivity activity = (FlipboardActivity) DisplayUtil.findActivity(view.getContext());
                    // In an activity that is not resumed, the claim is released at once with
                    // presented false, so nothing is counted.
                    if (!activity.resumed) {
                        markHintShown(hint, false, null);
                        return;
                    }
                    LOG.info("SHOWING %s %s", hint.id, view);
                    // Only pulse hints get a view. For any other type the claim is released at
                    // once through markHintShown with presented=false.
                    if (CommonUtils.equal(hint.type, ConfigHints.Hint.TYPE_PULSE)) {
                        PulseHintView hintView = (PulseHintView) View.inflate(activity, R.layout.pulse_hint, null);
                        hintView.target = view;
                        hintView.hint = hint;
                        hintView.hintListener = this;
                        hintView.hintRecord = null;
                        ViewGroup.LayoutParams lp = hintView.pulseView.getLayoutParams();
                        // Sizes in the config are in density-independent units and are scaled by
                        // the view's density to pixels.
                        lp.width = lp.height = (int) (hint.pulseSize * hintView.density);
                        hintView.textOffset = (int) (hint.bubbleDistance * hintView.density);
                        String title = hint.title();
                        if (title != null) {
                            hintView.titleView.setText(title);
                        }
                        String subtitle = hint.subtitle();
                        if (subtitle != null) {
                            hintView.subtitleView.setText(subtitle);
                        }
                        // Config delays are in seconds. presentationDelay 1.5 with duration 4
                        // shows the hint at 1500 ms and posts its exit at 5500 ms; a duration of 0
                        // or less posts no exit.
                        FlipboardManager.instance.postDelayedToMain((int) (hint.presentationDelay * 1000), new ShowHintRunnable(hintView));
                        if (hint.duration > 0) {
                            FlipboardManager.instance.postDelayedToMain((int) ((hint.presentationDelay + hint.duration) * 1000), new PulseHintExitRunnable(hintView));
                        }
                        // The hint view covers the whole content area, and the claim stays held
                        // until markHintShown is called.
                        activity.addContentView(hintView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    } else {
                        markHintShown(hint, false, null);
                    }
                } else {
                    LOG.debug("NOT SHOWING %s %s, currentlyShowing=%s", hint.id, view, hintPresenting);
                }
                return;
            }
        }
    }

    /**
     * Returns true for a null list but false for an empty one. Within a list the conditions are
     * alternatives: the first one that holds, and whose own nested list also holds, makes the
     * result true. Example: a list holding launches > 3, with 5 launches, gives 5 > 3, the null
     * nested list gives true, so the result is true.
     */
    final boolean conditionsMet(List<ConfigHints.Condition> conditions) {
        if (conditions != null) {
            for (ConfigHints.Condition c : conditions) {
                boolean allMet;
                // A condition missing its type, action or comparison counts as not met; the loop
                // still tries the conditions after it.
                if (c.type == null || c.action == null || c.comparison == null) {
                    LOG.warn("bad EVAL: %s", c);
                    allMet = false;
                } else {
                    float measurement = measure(c);
                    float threshold = c.value;
                    String comparison = c.comparison;
                    if (comparison.equals("<")) {
                        allMet = measurement < threshold;
                    } else if (comparison.equals(">")) {
                        allMet = measurement > threshold;
                    } else if (comparison.equals("<=")) {
                        allMet = measurement <= threshold;
                    } else if (comparison.equals(">=")) {
                        allMet = measurement >= threshold;
                    } else if (comparison.equals("==") || comparison.equals("=")) {
                        allMet = measurement == threshold;
                    } else if (comparison.equals("!=")) {
                        allMet = measurement != threshold;
                    } else {
                        // An unknown comparison operator counts as not met.
                        allMet = false;
                    }
                    LOG.debug("EVAL %s: %s %s %s => %s", c.action, measurement, c.comparison, threshold, allMet);
                    if (allMet) {
                        allMet = conditionsMet(c.conditions);
                    }
                }
                if (allMet) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Turns a condition into a number. Yes/no facts become 1 or 0, counts are sizes, and
     * timeInterval actions are seconds elapsed; an unknown type gives 0.
     */
    private float measure(ConfigHints.Condition c) {
        String action = c.action;
        String type = c.type;
        FlipboardManager m = FlipboardManager.instance;
        FlipboardApplication application = FlipboardApplication.instance;
        float measurement = 0;

        if (action != null && type != null) {
            if (type.equals("count")) {
                if (action.equals("currentVersionLaunches")) {
                    measurement = FlipboardApplication.getCurrentVersionLaunchCount();
                } else if (action.equals("hasFlipboardAccount")) {
                    measurement = m.currentUser.isFlipboardAccountMissing() ? 0 : 1;
                } else if (action.equals("numberOfTiles")) {
                    User user = m.currentUser;
                    List<Section> nonCoverSections = new ArrayList<>();
                    for (Section section : user.sections) {
                        if (!section.isCoverStories()) {
                            nonCoverSections.add(section);
                        }
                    }
                    measurement = nonCoverSections.size();
                } else if (action.equals("canCompose")) {
                    measurement = 0;
                    for (Account account : FlipboardManager.instance.currentUser.accountsByService.values()) {
                        String service = String.valueOf(account.getService());
                        if (m.getConfigService(service).canCompose) {
                            measurement = 1;
                            break;
                        }
                    }
                } else if (action.equals("currentSectionIsPrivate")) {
                    Section section = m.getCurrentSection();
                    measurement = section != null && section.tocSection._private ? 1 : 0;
                } else if (action.equals("currentSectionIsPartner")) {
                    Section section = m.getCurrentSection();
                    measurement = section != null && section.meta.partnerId != null ? 1 : 0;
                } else if (action.startsWith("currentSection=")) {
                    final String expected = action.substring("currentSection=".length());
                    Section section = m.getCurrentSection();
                    measurement = section != null && section.tocSection.remoteid.equals(expected) ? 1 : 0;
                } else if (action.startsWith("currentSectionHasPrefix:")) {
                    final String expectedPrefix = action.substring("currentSectionHasPrefix:".length());
                    Section section = m.getCurrentSection();
                    measurement = section != null && section.tocSection.remoteid.startsWith(expectedPrefix) ? 1 : 0;
                } else if (action.equals("appHasBeenUpdated")) {
                    measurement = FlipboardApplication.getLaunchCount() != FlipboardApplication.getCurrentVersionLaunchCount() ? 1 : 0;
                } else if (action.equals("isPopoverShown")) {
                    measurement = m.flagState ? 1 : 0;
                } else if (action.equals("uuid")) {
                    String uuid = FlipboardManager.instance.currentUser.userId;
                    measurement = Integer.parseInt(uuid);
                } else if (action.equals("uiid")) {
                    measurement = m.udidPrefix;
                } else if (action.equals("appVariantIsChina")) {
                    measurement = FlipboardManager.isChinaBuild ? 1 : 0;
                } else if (action.equals("numberOfMagazines")) {
                    User user = FlipboardManager.instance.currentUser;
                    if (user != null) {
                        List<Magazine> magazines = user.getMagazines();
                        measurement = magazines == null ? 0 : magazines.size();
                    } else {
                        measurement = 0;
                    }
                } else {
                    // Any other count action reads the counter kept by logLocalAction, so
                    // hint-<id> gives how often that hint was presented; an action never logged
                    // reads 0.
                    measurement = prefs.getInt(action + "__count_", 0);
                }
            } else if (type.equals("timeInterval")) {
                if (action.equals("timeSinceFirstLaunch")) {
                    measurement = (System.currentTimeMillis() - FlipboardApplication.getFirstLaunchTime()) / DateUtils.SECOND_IN_MILLIS;
                } else {
                    // Seconds since logLocalAction last touched this action. An action never
                    // logged reads a timestamp of 0, so it measures the seconds since the epoch
                    // and looks very old.
                    measurement = (System.currentTimeMillis() - prefs.getLong(action + "__updated_", 0)) / DateUtils.SECOND_IN_MILLIS;
                }
            }
        }
        return measurement;
    }

    /**
     * Releases the one-hint claim in every case. Only a presented hint raises the session count,
     * stamps the time for the gap check, and logs a local hint-<id> action and a usage event.
     */
    public final void markHintShown(ConfigHints.Hint hint, boolean presented, HintCallback callback) {
        synchronized (this) {
            hintPresenting = false;
        }
        if (presented) {
            sessionHintCount++;
            lastHintTimeMillis = System.currentTimeMillis();

            final String id = hint.id;
            logLocalAction("hint-" + id);
            UsageEvent event = UsageEvent.create(UsageEvent.EventAction.hint, UsageEvent.EventCategory.general);
            event.set(UsageEvent.CommonEventData.type, id);
            event.submit();

            if (callback != null) {
                String presentedId = hint.id;
            }
        }
    }

    /**
     * Add one hit to a local event counter for a given key.
     */
    public final void logLocalAction(final String key) {
        // The read, increment and write run as a background task. The count key holds the total
        // hits and the updated key the time of the last hit; for example, key hint-x at 2 becomes
        // 3, stamped with the current time.
        FlipboardManager.instance.runInBackground("UsageManager:logAction", new Runnable() {
            @Override
            public void run() {
                final String keyCount = key + "__count_";
                final String keyUpdated = key + "__updated_";

                int prev = prefs.getInt(keyCount, 0);
                int next = prev + 1;

                LOG.debug("local event: %s=%s", key, next);

                prefs.edit()
                        .putInt(keyCount, next)
                        .putLong(keyUpdated, System.currentTimeMillis())
                        .apply();
            }
        });
    }

    public final int clearLocalUsage() {
        // Clears every key in the local usage store, counters and timestamps alike, so count
        // conditions read 0 again. Returns how many keys were removed, taken from the key snapshot
        // read before removal.
        final Set<String> keys = prefs.getAll().keySet();
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
            LOG.warn("removed cached key: %s", key);
        }
        editor.apply();
        return keys.size();
    }
}
