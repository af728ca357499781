/*
 * Shows one RSS item as an HTML page. The constructor shows a loading indicator and asks
 * FlipboardManager for the HTML template. As RemoteFileListener, the view receives the bytes in
 * onFileLoaded and hands them to HtmlBuildTask, which fills placeholders using the pattern
 * compiled once in the static initializer. RssWebViewClient hides the indicator when the page
 * finishes or fails, and RssChromeClient handles fullscreen video. If the template fails or the
 * server reports maintenance, the source URL opens in another app instead.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import flipboard.activities.DetailActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.regex.RegexPattern;
import flipboard.regex.RegexState;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLWebView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.VideoDialogFragment;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteFileListener;
import flipboard.service.RemoteFileWatcher;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;

/**
 * Detail view that renders an RSS item into an HTML template shown in a web view.
 */
public final class RssDetailView extends RssDetailBaseView implements RemoteFileListener {

    /**
     * Placeholder scanner shared by every instance; its action numbers are the token values
     * HtmlBuildTask switches on.
     */
    static final RegexPattern pattern;

    final DetailActivity activity;
    /**
     * Set by onLayoutInflated during inflateLayout.
     */
    FLWebView webView;
    View loadingWithText;
    FLBusyView loadingSpinner;
    FlipboardManager manager = FlipboardManager.instance;
    /**
     * Handle returned by requestFile, kept so the view can unregister itself as a listener.
     */
    RemoteFileWatcher htmlLoader;
    /**
     * Created lazily by RssChromeClient on the first fullscreen request and reused after that.
     */
    VideoDialogFragment videoFragment;
    /**
     * Set by HtmlBuildTask once it has injected the font styles into the first <head>.
     */
    boolean headAdded;
    /**
     * Read once at construction; it picks the layout and the form factor passed to the page.
     */
    boolean tablet = FlipboardApplication.instance.isTabletLayout;

    static {
        pattern = new RegexPattern();
        // Each placeholder text maps to the token number HtmlBuildTask switches on; <head> is
        // matched so that styles can be injected there.
        pattern.add("{language}", 1);
        pattern.add("{custom}", 2);
        pattern.add("{title}", 3);
        pattern.add("{feedTitle}", 4);
        pattern.add("{date}", 5);
        pattern.add("{sourceURL}", 6);
        pattern.add("{author}", 7);
        pattern.add("{text}", 8);
        pattern.add("<head>", 9);
        // Catch-all added last: a lone "{" or "<", or a run of any other characters, so text
        // around placeholders comes out as literal tokens.
        pattern.add("({|<)|[^{<]+", 0);
        // Builds a DFA from the NFA states of the added patterns by subset construction; each DFA
        // state stands for one set of significant NFA states.
        if (!pattern.compiled) {
            ArrayList<RegexState> states = pattern.states;
            BitSet significantStates = new BitSet();
            // Walking from the last state down, stores each state's start-state set on it and
            // marks the significant states.
            for (int i = states.size(); i-- > 0;) {
                RegexState regexState = states.get(i);
                BitSet startBitSet = new BitSet();
                regexState.collectStartStates(startBitSet);
                regexState.nfaStates = startBitSet;
                if (regexState.isSignificant()) {
                    significantStates.set(i);
                }
            }
            // Drops the non-significant members, so sets that differ only in those map to the same
            // DFA state.
            for (int i = states.size(); i-- > 0;) {
                BitSet nfaStates = states.get(i).nfaStates;
                nfaStates.and(significantStates);
            }
            // The DFA list replaces the NFA list on the pattern; the NFA states are still read
            // through the local states list.
            ArrayList<RegexState> dfaStates = new ArrayList<RegexState>();
            pattern.states = dfaStates;
            RegexState dfaStart = pattern.newState();
            dfaStart.nfaStates = states.get(0).nfaStates;
            // Keys DFA states by their NFA set, so each distinct set gets exactly one DFA state.
            HashMap<BitSet, RegexState> map = new HashMap<BitSet, RegexState>();
            map.put(dfaStart.nfaStates, dfaStart);
            // Worklist loop: newState() adds to the list now set as pattern.states, so the size is
            // re-read and states found along the way are processed too.
            for (int i = 0; i < dfaStates.size(); i++) {
                RegexState state = dfaStates.get(i);
                BitSet nfaSet = state.nfaStates;
                BitSet transitionChars = new BitSet();
                BitSet excluded = new BitSet();
                int action = 0;
                for (int n = nfaSet.length(); n-- > 0;) {
                    if (nfaSet.get(n)) {
                        RegexState regexState2 = states.get(n);
                        // The lowest nonzero action in the set wins, so when several patterns
                        // accept here the smaller action number is reported; 0 means no action.
                        if (regexState2.action != 0 && (action == 0 || regexState2.action < action)) {
                            action = regexState2.action;
                        }
                        regexState2.collectTransitionChars(transitionChars, excluded);
                    }
                }
                // Characters listed only as excluded also get explicit transitions, worked out one
                // character at a time below.
                transitionChars.or(excluded);
                state.action = action;
                // For each character, the union of the NFA targets becomes the DFA target, and
                // that target is created the first time its set appears.
                for (int c = transitionChars.length(); c-- > 0;) {
                    if (transitionChars.get(c)) {
                        BitSet targets = new BitSet();
                        for (int n = nfaSet.length(); n-- > 0;) {
                            if (nfaSet.get(n)) {
                                states.get(n).addTargets(c, targets);
                            }
                        }
                        if (!targets.isEmpty()) {
                            RegexState regexState2 = map.get(targets);
                            if (regexState2 == null) {
                                regexState2 = pattern.newState();
                                map.put(targets, regexState2);
                                regexState2.nfaStates = targets;
                            }
                            state.addTransition(regexState2, c);
                        }
                    }
                }
                // From here on, excluded holds every character with its own transition, so the
                // default transition covers only the remaining characters.
                excluded.or(transitionChars);
                BitSet defaultTargets = new BitSet();
                for (int n = nfaSet.length(); n-- > 0;) {
                    if (nfaSet.get(n)) {
                        states.get(n).addDefaultTargets(defaultTargets);
                    }
                }
                if (!defaultTargets.isEmpty()) {
                    RegexState regexState2 = map.get(defaultTargets);
                    if (regexState2 == null) {
                        regexState2 = pattern.newState();
                        map.put(defaultTargets, regexState2);
                        regexState2.nfaStates = defaultTargets;
                    }
                    state.addDefaultTransition(regexState2, excluded);
                }
            }
            // Collects which actions some state reports, and frees the NFA sets that are no longer
            // needed.
            BitSet matchedActions = new BitSet();
            for (int i = 0; i < dfaStates.size(); i++) {
                RegexState state = dfaStates.get(i);
                if (state.action > 0) {
                    matchedActions.set(state.action - 1);
                }
                state.nfaStates = null;
                RegexState goal = dfaStates.get(i).getTransition(2);
                if (goal != null && goal.action == 0) {
                    pattern.dump("compiled");
                    Log.main.error("invalid action after $ (state %d)", i);
                }
            }
            // Action minus one lines up with the index in pattern.patterns; a pattern that no
            // state reports is logged as a warning.
            for (int i = 0; i < pattern.patterns.size(); i++) {
                if (!matchedActions.get(i)) {
                    Log.main.warn("pattern never matched: %s", pattern.patterns.get(i).source);
                }
            }
            // Marks the pattern ready; HtmlBuildTask refuses to scan with an uncompiled pattern.
            pattern.compiled = true;
        } else {
            Log.main.error("Regex already compiled");
        }
    }

    public RssDetailView(DetailActivity detailActivity, FeedItem feedItem) {
        super(detailActivity, feedItem);
        this.activity = detailActivity;

        // webView is set in onLayoutInflated and used from here on, so inflation has to come
        // first.
        inflateLayout();
        DetailActivity.setupSocialBar(this, feedItem, activity);

        String defaultHtmlUrl = manager.getConfigSetting().FeedTemplateHTMLURLString;
        // A saved override_rss_html setting replaces the configured template URL; without one, the
        // config value is used.
        String htmlOverride = activity.getSharedPreferences("flipboard_settings", Activity.MODE_PRIVATE).getString("override_rss_html", defaultHtmlUrl);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings settings = webView.getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);

        loadingSpinner = (FLBusyView) findViewById(R.id.loading_indicator_spinner);
        loadingWithText = findViewById(R.id.loading_indicator_with_text);
        // Asserts the main thread, since the indicator views are changed next.
        FlipboardUtil.assertUiThread("RSSDetailView:showLoadingIndicator");
        // Tablets show the indicator with text and phones show the spinner; it is shown only if
        // not already visible, and faded in when animation is allowed.
        View loadingView = FlipboardApplication.instance.isTabletLayout ? loadingWithText : loadingSpinner;
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            if (shouldAnimate()) {
                loadingView.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
            }
            loadingView.setVisibility(View.VISIBLE);
        }

        webView.setWebViewClient(new RssWebViewClient(this, activity, item));
        WebChromeClient chrome = new RssChromeClient(this);
        webView.setWebChromeClient(chrome);

        // Requested last so that any callback finds the web view, its clients and the indicator
        // ready.
        htmlLoader = manager.requestFile(htmlOverride, this);
    }

    @Override
    public final void onFileLoaded(String fileName, final byte[] html, boolean fromCache) {
        final StringBuilder javascript = new StringBuilder("javascript:");
        FlipboardUtil.executeOnBackgroundExecutor(new HtmlBuildTask(this, html, javascript));
    }

    @Override
    public final void onLoadFailed(String fileName) {
        manager.runOnMainThread(new OpenSourceUrlTask(this));
        if (htmlLoader != null) {
            htmlLoader.removeListener(this);
        }
    }

    @Override
    public final void onMaintenance(String fileName) {
        manager.runOnMainThread(new OpenSourceUrlRunnable(this));
        if (htmlLoader != null) {
            htmlLoader.removeListener(this);
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (htmlLoader != null) {
            htmlLoader.removeListener(this);
        }
        webView.stopLoading();
    }

    /**
     * Returns the custom class string for this content item.
     */
    final String getCustomClasses() {
        // Item classes come first and the result always ends with fullscreen: "dark serif" gives
        // "dark serif fullscreen", while null or empty gives "fullscreen".
        StringBuilder customClasses = new StringBuilder();
        if (item.rssCustomClasses != null) {
            customClasses.append(item.rssCustomClasses);
        }
        if (customClasses.length() > 0) {
            customClasses.append(" ");
        }
        customClasses.append("fullscreen");
        return customClasses.toString();
    }

    @Override
    protected final int getLayoutId() {
        return tablet ? R.layout.detail_item_web_tablet : R.layout.detail_item_web;
    }

    @Override
    protected final void onLayoutInflated() {
        super.onLayoutInflated();
        // Only the phone layout's toolbar gets a divider.
        if (!tablet) {
            FLToolbar toolbar = (FLToolbar) findViewById(R.id.toolbar);
            toolbar.setDividerEnabled(true);
        }
        webView = (FLWebView) findViewById(R.id.web_preview);
    }
}
