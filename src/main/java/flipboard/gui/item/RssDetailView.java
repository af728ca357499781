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

    static final RegexPattern pattern;

    final DetailActivity activity;
    FLWebView webView;
    View loadingWithText;
    FLBusyView loadingSpinner;
    FlipboardManager manager = FlipboardManager.instance;
    RemoteFileWatcher htmlLoader;
    VideoDialogFragment videoFragment;
    boolean headAdded;
    boolean tablet = FlipboardApplication.instance.isTabletLayout;

    static {
        pattern = new RegexPattern();
        pattern.add("{language}", 1);
        pattern.add("{custom}", 2);
        pattern.add("{title}", 3);
        pattern.add("{feedTitle}", 4);
        pattern.add("{date}", 5);
        pattern.add("{sourceURL}", 6);
        pattern.add("{author}", 7);
        pattern.add("{text}", 8);
        pattern.add("<head>", 9);
        pattern.add("({|<)|[^{<]+", 0);
        if (!pattern.compiled) {
            ArrayList<RegexState> states = pattern.states;
            BitSet bitSet1 = new BitSet();
            for (int i = states.size(); i-- > 0;) {
                RegexState regexState = states.get(i);
                BitSet startBitSet = new BitSet();
                regexState.collectStartStates(startBitSet);
                regexState.nfaStates = startBitSet;
                if (regexState.isSignificant()) {
                    bitSet1.set(i);
                }
            }
            for (int i2 = states.size(); i2-- > 0;) {
                BitSet bitSet2 = states.get(i2).nfaStates;
                bitSet2.and(bitSet1);
            }
            ArrayList<RegexState> arrayList = new ArrayList<RegexState>();
            pattern.states = arrayList;
            RegexState start2 = pattern.newState();
            start2.nfaStates = states.get(0).nfaStates;
            HashMap<BitSet, RegexState> map = new HashMap<BitSet, RegexState>();
            map.put(start2.nfaStates, start2);
            for (int i3 = 0; i3 < arrayList.size(); i3++) {
                RegexState state = arrayList.get(i3);
                BitSet bitSet = state.nfaStates;
                BitSet bitSet3 = new BitSet();
                BitSet excluded = new BitSet();
                int action = 0;
                for (int i4 = bitSet.length(); i4-- > 0;) {
                    if (bitSet.get(i4)) {
                        RegexState regexState2 = states.get(i4);
                        if (regexState2.action != 0 && (action == 0 || regexState2.action < action)) {
                            action = regexState2.action;
                        }
                        regexState2.collectTransitionChars(bitSet3, excluded);
                    }
                }
                bitSet3.or(excluded);
                state.action = action;
                for (int i5 = bitSet3.length(); i5-- > 0;) {
                    if (bitSet3.get(i5)) {
                        BitSet bitSet4 = new BitSet();
                        for (int i6 = bitSet.length(); i6-- > 0;) {
                            if (bitSet.get(i6)) {
                                states.get(i6).addTargets(i5, bitSet4);
                            }
                        }
                        if (!bitSet4.isEmpty()) {
                            RegexState regexState2 = map.get(bitSet4);
                            if (regexState2 == null) {
                                regexState2 = pattern.newState();
                                map.put(bitSet4, regexState2);
                                regexState2.nfaStates = bitSet4;
                            }
                            state.addTransition(regexState2, i5);
                        }
                    }
                }
                excluded.or(bitSet3);
                BitSet bitSet34 = new BitSet();
                for (int i6 = bitSet.length(); i6-- > 0;) {
                    if (bitSet.get(i6)) {
                        states.get(i6).addDefaultTargets(bitSet34);
                    }
                }
                if (!bitSet34.isEmpty()) {
                    RegexState regexState2 = map.get(bitSet34);
                    if (regexState2 == null) {
                        regexState2 = pattern.newState();
                        map.put(bitSet34, regexState2);
                        regexState2.nfaStates = bitSet34;
                    }
                    state.addDefaultTransition(regexState2, excluded);
                }
            }
            BitSet bitSet5 = new BitSet();
            for (int i7 = 0; i7 < arrayList.size(); i7++) {
                RegexState state = arrayList.get(i7);
                if (state.action > 0) {
                    bitSet5.set(state.action - 1);
                }
                state.nfaStates = null;
                RegexState goal = arrayList.get(i7).getTransition(2);
                if (goal != null && goal.action == 0) {
                    pattern.dump("compiled");
                    Log.main.error("invalid action after $ (state %d)", i7);
                }
            }
            for (int i7 = 0; i7 < pattern.patterns.size(); i7++) {
                if (!bitSet5.get(i7)) {
                    Log.main.warn("pattern never matched: %s", pattern.patterns.get(i7).source);
                }
            }
            pattern.compiled = true;
        } else {
            Log.main.error("Regex already compiled");
        }
    }

    public RssDetailView(DetailActivity detailActivity, FeedItem feedItem) {
        super(detailActivity, feedItem);
        this.activity = detailActivity;

        inflateLayout();
        DetailActivity.setupSocialBar(this, feedItem, activity);

        String defaultHtmlUrl = manager.getConfigSetting().FeedTemplateHTMLURLString;
        String htmlOverride = activity.getSharedPreferences("flipboard_settings", Activity.MODE_PRIVATE).getString("override_rss_html", defaultHtmlUrl);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings settings = webView.getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);

        loadingSpinner = (FLBusyView) findViewById(R.id.loading_indicator_spinner);
        loadingWithText = findViewById(R.id.loading_indicator_with_text);
        FlipboardUtil.assertUiThread("RSSDetailView:showLoadingIndicator");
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
        if (!tablet) {
            FLToolbar toolbar = (FLToolbar) findViewById(R.id.toolbar);
            toolbar.setDividerEnabled(true);
        }
        webView = (FLWebView) findViewById(R.id.web_preview);
    }
}
