/*
 * Presents a magazine-format article, rendered in a WebView, as a sequence of flippable pages,
 * with native ad views in adPages placed between the web pages. The constructor inflates the
 * tablet or phone layout, shows a loading indicator, sets up the WebView and its JavaScript
 * bridge, and stores the article URL in pendingUrl. The first onLayout uses that URL: it measures
 * the view, sends page sizes, orientation, feature flags, subscription, end-of-article and audio
 * state through bridge, and loads the page. The page count comes from the content size reported by
 * the page, divided by the view size, plus the ads. drawPage and setCurrentPage map an absolute
 * flip index either to an ad view or to an offset into the web content.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.flipboard.goldengate.Callback;

import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.flipping.FlipChildView;
import flipboard.app.flipping.FlipPage;
import flipboard.app.flipping.Flippable;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLViewFlipper;
import flipboard.gui.FLWebView;
import flipboard.gui.SocialBarTablet;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.FeedItemHelper;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;
import flipboard.service.SourceMagazineTask;
import flipboard.service.User;
import flipboard.service.audio.FLAudioManager;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Observer;
import flipboard.toolbox.Strings;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;
import flipboard.util.MeteringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;
import flipboard.json.JsonBean;
import android.webkit.JavascriptInterface;

public final class FlipmagDetailView extends FLViewFlipper implements Flippable, FlipPage, ItemHolder {
    public static final Log LOG = Log.getLog("flipmag");
    public final FlipboardManager flipboardManager = FlipboardManager.instance;
    /**
     * Keys are absolute flip page indices that hold native views; each key below a page index
     * shifts that page's web-relative index down by one (see countPagesBefore).
     */
    public SparseArray<View> adPages;
    public String sourceUrl;
    /**
     * Set only when the constructor configures a WebView, that is for non-status items with a
     * flipmag URL; otherwise it stays null.
     */
    public FlipmagApi bridge;
    protected FeedItem item;
    protected float density;
    /**
     * Pixel size of the web view captured at the first layout; one web page spans exactly
     * webViewWidth on tablet or webViewHeight on phone.
     */
    protected float webViewHeight;
    protected float webViewWidth;
    /**
     * Keyed by web-relative page index; the value "hidden" suppresses the tablet social bar and
     * close corner on that page.
     */
    protected Map<Integer, String> hiddenPages;
    FLWebView webView;
    Observer<FLAudioManager, FLAudioManager.AudioMessage, Object> audioMessageListener;
    /**
     * href targets taken from the page HTML, created lazily and kept free of duplicates by
     * addLinkUrl.
     */
    List<String> linkUrls;
    /**
     * Maps a link URL to its sourceMagazineURL; lookup callbacks write to it while holding the
     * map's own lock.
     */
    Map<String, String> hiddenSourceUrls;
    boolean flipmagLinksEnabled;
    View loadingIndicatorWithText;
    float pageHeightDp;
    /**
     * Scroll size of the page content in pixels, zero until updatePageCount gets an answer.
     */
    protected float contentHeight;
    protected float contentWidth;
    /**
     * true once the bridge has been told that the view is visible
     */
    private boolean visibilityNotified;
    /**
     * Replays up to the two most recent values to late subscribers; serialized so values may be
     * emitted from more than one thread.
     */
    Subject<Boolean, Boolean> pageLoadSubject;
    private View socialBar;
    private View closeCorner;
    /**
     * Set by the constructor and cleared by the first onLayout, so bridge setup and page load run
     * only once per instance.
     */
    private String pendingUrl;
    protected boolean isTablet;
    /**
     * Absolute flip index, ad pages included.
     */
    private int currentPage;
    private int nextViewIndex;
    final FLAudioManager audioManager;
    FLBusyView loadingSpinner;
    float pageWidthDp;
    private SharedPreferences preferences;
    /**
     * Returned by the WebView touch listener: while true every touch is consumed before the page
     * sees it; finishPageLoad clears it.
     */
    protected boolean touchPassThrough;

    /**
     * The contains check is linear in the list size, which keeps each link to a single
     * source-magazine lookup.
     */
    static void addLinkUrl(FlipmagDetailView view, String url) {
        if (view.linkUrls == null) {
            view.linkUrls = new ArrayList<>();
        }
        if (!view.linkUrls.contains(url)) {
            view.linkUrls.add(url);
        }
    }

    /**
     * Opens the image in a new DetailActivity tagged with the item's section; the fade transition
     * is applied after startActivity so it affects that launch.
     */
    static void showImageFallback(FlipmagDetailView view, String imageUrl) {
        FlipboardActivity context = (FlipboardActivity) view.getContext();
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("detail_image_url", imageUrl);
        intent.putExtra("sid", view.item.sectionID);
        view.getContext().startActivity(intent);
        context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * The page reports its scroll height and width in CSS pixels; each callback scales by density
     * and rounds up, e.g. 2000 at density 1.5 gives 3000 px. The two answers arrive independently,
     * so getPageCount can briefly see only one of them updated.
     */
    static void updatePageCount(final FlipmagDetailView view) {
        view.bridge.getScrollHeight(new Callback() {
            @Override
            public final void onResult(Object o) {
                Integer height = (Integer) o;
                LOG.debug("flbridge contentheight %s", height);
                view.setContentHeight((int) Math.ceil(height.intValue() * view.density));
            }
        });
        view.bridge.getScrollWidth(new Callback() {
            @Override
            public final void onResult(Object o) {
                Integer width = (Integer) o;
                LOG.debug("flbridge contentWidth %s", width);
                view.setContentWidth((int) Math.ceil(width.intValue() * view.density));
            }
        });
    }

    /**
     * Picks the same indicator the constructor showed (text on tablet, spinner on phone) and fades
     * it out.
     */
    static void finishPageLoad(final FlipmagDetailView view) {
        final View indicator;
        if (FlipboardApplication.instance.isTablet) {
            indicator = view.loadingIndicatorWithText;
        } else {
            indicator = view.loadingSpinner;
        }
        if (indicator != null && indicator.getVisibility() == View.VISIBLE) {
            // Posted to the main thread so the view calls run there whichever thread calls this
            // method.
            view.flipboardManager.postToMainThread(new Runnable() {
                @Override
                public final void run() {
                    // When the page is not visible no animation runs and the delay is 0, so the
                    // indicator is hidden on the next main-loop pass.
                    int duration = 0;
                    if (view.isPageVisible()) {
                        Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_out);
                        indicator.startAnimation(animation);
                        duration = (int) animation.getDuration();
                    }
                    // hide the indicator once the fade out has finished
                    view.flipboardManager.postDelayedToMain((long) duration, new Runnable() {
                        @Override
                        public final void run() {
                            indicator.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
        // From here on, touches other than moves reach the web page.
        view.touchPassThrough = false;
    }

    /**
     * Only prepares views and the bridge; the URL is loaded in the first onLayout, once the web
     * view has a measured size.
     */
    public FlipmagDetailView(DetailActivity activity, FeedItem feedItem, String sourceUrl) {
        super(activity);
        this.flipmagLinksEnabled = false;
        this.isTablet = FlipboardApplication.instance.isTablet;
        this.density = 1.0F;
        this.webViewHeight = 0.0F;
        this.webViewWidth = 0.0F;
        this.contentHeight = 0.0F;
        this.contentWidth = 0.0F;
        this.audioManager = this.flipboardManager.getAudioManager();
        this.visibilityNotified = false;
        this.pageLoadSubject = ReplaySubject.<Boolean>createWithSize(2).toSerialized();
        this.adPages = new SparseArray<>();
        this.item = feedItem;
        this.sourceUrl = sourceUrl;
        this.hiddenPages = new ArrayMap<>();
        // The phone layout uses its toolbar as socialBar and has no close corner, so closeCorner
        // stays null there.
        if (FlipboardApplication.instance.isTablet) {
            inflate(activity, R.layout.detail_item_flipmag_tablet, this);
            this.socialBar = findViewById(R.id.social_bar);
            this.closeCorner = findViewById(R.id.close_corner);
        } else {
            inflate(activity, R.layout.detail_item_flipmag, this);
            this.socialBar = findViewById(R.id.toolbar);
        }

        DetailActivity.setupSocialBar(this, feedItem, activity);

        this.loadingSpinner = (FLBusyView) this.findViewById(R.id.loading_indicator_spinner);
        this.loadingIndicatorWithText = findViewById(R.id.loading_indicator_with_text);
        // Shows the loading indicator only when the page is visible, fading it in unless it is
        // already showing.
        if (isPageVisible()) {
            FlipboardUtil.assertUiThread("FlipmagDetailViewTablet:showLoadingIndicator");
            View view = null;

            if (FlipboardApplication.instance.isTablet) {
                view = this.loadingIndicatorWithText;
            } else {
                view = loadingSpinner;
            }
            if (view != null && view.getVisibility() != View.VISIBLE) {

                if (isPageVisible()) {
                    view.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
                }
                view.setVisibility(View.VISIBLE);
            }
        }
        // Blocks touches to the page until finishPageLoad runs.
        this.touchPassThrough = true;
        String type = feedItem.type;
        // A null result means the item has no flipmag page and skips the whole WebView setup
        // below.
        String url = FeedItemHelper.toFlipmagUrl(feedItem.sourceMagazineURL);
        this.density = getResources().getDisplayMetrics().density;
        this.preferences = FlipboardManager.instance.preferences;
        // The preference can only turn the flag on; its default from the field setup above is
        // false.
        boolean hiddenPrefs = this.preferences.getBoolean("flipmag_to_flipmag_links", false);
        if (hiddenPrefs) {
            this.flipmagLinksEnabled = true;
        }

        // Status items and items without a flipmag URL get no WebView setup, bridge or pendingUrl,
        // so onLayout skips its setup for them.
        if (!"status".equals(type) && url != null) {

            this.webView = (FLWebView) findViewById(R.id.web_preview);
            webView.setOnTouchListener(new OnTouchListener() {
                @Override

                public boolean onTouch(View v, MotionEvent event) {
                    return touchPassThrough;
                }
            });
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setPadding(0, 0, 0, 0);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setHapticFeedbackEnabled(false);
            // Returning true marks every long click as handled, so the WebView's own long-press
            // handling never runs.
            webView.setOnLongClickListener(new OnLongClickListener() {
                @Override

                public boolean onLongClick(View v) {
                    return true;
                }
            });
            WebSettings webviewSettings = webView.getSettings();
            webviewSettings.setPluginState(WebSettings.PluginState.OFF);
            webviewSettings.setLoadWithOverviewMode(false);
            webviewSettings.setUseWideViewPort(false);
            webviewSettings.setBuiltInZoomControls(false);
            webviewSettings.setSupportZoom(false);
            webviewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // Appends OS release, SDK level, manufacturer and model to the default user agent,
            // separated by slashes.
            webviewSettings.setUserAgentString(webviewSettings.getUserAgentString() + "/" + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")/" + Build.MANUFACTURER + "/" + Build.MODEL);

            FlipmagDetailView.FLBridge bridge = new FlipmagDetailView.FLBridge();
            // Page script reaches FLBridge under the name FLBridgeAndroid; only its annotated
            // method is callable from JavaScript.
            webView.addJavascriptInterface(bridge, "FLBridgeAndroid");
            webView.setWebViewClient(new FlipmagWebViewClient(this, getContext()));
            // Move events are always consumed, so drags never scroll the web content directly and
            // paging happens only through flips and scrollTo; other touches are consumed only
            // while touchPassThrough is true.
            webView.setOnTouchListener(new OnTouchListener() {
                @Override

                public boolean onTouch(View v, MotionEvent event) {
                    return touchPassThrough || (event.getAction() == MotionEvent.ACTION_MOVE);
                }
            });

            // The bridge wraps the same web view that shows the page; loading is deferred through
            // pendingUrl.
            this.bridge = new FlipmagBridge(this.webView);
            this.pendingUrl = url;
        }
    }

    public final void setContentHeight(int height) {
        this.contentHeight = height;
    }

    public final Observable<Boolean> getPageLoadObservable() {
        return this.pageLoadSubject.asObservable();
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        for (int i = getChildCount(); --i >= 0;) {
            View view = getChildAt(i);
            view.layout(0, 0, right - left, bottom - top);
        }

        if (this.pendingUrl != null) {
            boolean loadedUrl = false;
            String pageUrl = this.pendingUrl;
            // from API 19 on the page is loaded before the bridge is configured
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                this.webView.loadUrl(pageUrl);
                loadedUrl = true;
            }

            // Web view size in dp rounded up, e.g. 1080 px at density 3 gives 360 dp.
            this.pageWidthDp = (float) Math.ceil(this.webView.getWidth() / this.density);
            this.pageHeightDp = (float) Math.ceil(this.webView.getHeight() / this.density);
            this.webViewHeight = (float)this.webView.getHeight();
            this.webViewWidth = (float)this.webView.getWidth();
            LOG.debug("FlipmagDetailView density %f, w %f, h %f, -> w %f, h %f = %f", this.density, this.webView.getWidth(), this.webView.getHeight(), this.pageWidthDp, this.pageHeightDp, this.webViewHeight);
            boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            int socialBarHeight = this.socialBar.getHeight();
            LOG.debug("socialBarHeight %s", Integer.valueOf(socialBarHeight));
            Activity activity = (Activity)this.getContext();
            int displayWidth = DisplayUtil.getDisplayWidth(activity);
            int displayLength = DisplayUtil.getDisplayLength(activity);
            int statusBarHeight = DisplayUtil.getStatusBarHeight(this.getContext());
            float portraitNavHeight = DisplayUtil.getNavigationBarHeight(activity, 1);
            float landscapeNavHeight = DisplayUtil.getNavigationBarHeight(activity, 2);
            LOG.debug("display: width: %s , length: %s", Integer.valueOf(displayWidth), Integer.valueOf(displayLength));
            LOG.debug("status bar height: %s", Integer.valueOf(statusBarHeight));
            LOG.debug("nav bar height: port: %s , land: %s", Float.valueOf(portraitNavHeight), Float.valueOf(landscapeNavHeight));
            float portW;
            float portH;
            float landW;
            float landH;
            // the current orientation takes the web view size, the other one is derived from the display
            if (portrait) {
                portW = (float)this.webView.getWidth();
                portH = (float)this.webView.getHeight();
                landW = displayLength;
                landH = displayWidth - statusBarHeight - landscapeNavHeight;
            } else {
                portW = displayWidth;
                portH = displayLength - statusBarHeight - portraitNavHeight;
                landW = (float)this.webView.getWidth();
                landH = (float)this.webView.getHeight();
            }
            LOG.debug("page sizes: port: %s x %s , land: %s x %s", Float.valueOf(portW), Float.valueOf(portH), Float.valueOf(landW), Float.valueOf(landH));
            // Converted to dp like pageWidthDp above, but without rounding.
            portW /= this.density;
            portH /= this.density;
            landW /= this.density;
            landH /= this.density;

            // Constructor order is portrait first, then landscape.
            FlipmagDetailView.PageSizes pageSizes = new FlipmagDetailView.PageSizes(new FlipmagDetailView.Size(portW, portH), new FlipmagDetailView.Size(landW, landH));

            LOG.debug("page sizes (modified): %s", new Object[]{pageSizes});
            this.bridge.setPageSizes(pageSizes);
            // The page receives 0 for portrait and 90 for landscape.
            this.bridge.setOrientation(portrait ? 0 : 90);
            this.bridge.setIsMagazine(true);
            this.bridge.setHasCloseAction(true);
            this.bridge.setShouldSignalTapToClose(true);
            this.bridge.setNeedsPageReady(true);
            this.bridge.setBridgeEnabled(true);
            this.bridge.setShowImageEnabled(true);
            this.bridge.setHasNativeFlip(true);
            this.bridge.setUsageEnabled(true);
            this.bridge.setShouldUseClickEventsInsteadOfTaps(true);
            this.bridge.setAllowMultipleImageParams(true);
            this.bridge.setIsNativeAdManagerEnabled(true);
            // Sent in dp, like the page sizes.
            this.bridge.setSocialBarHeight((float)socialBarHeight / this.density);
            // The metering footer is sent only when one exists for this item.
            MeteringHelper.MeteringFooter footer = MeteringHelper.getFooter(this.getContext(), this.item);
            if (footer != null) {
                this.bridge.setMagazineData(footer);
            }

            // Debug preference that makes the page show click rectangles for ads.
            if (this.preferences.getBoolean("show_hitrects_for_ads", false)) {
                this.bridge.setShowClickRect(true);
            }

            // Only for "ft" partner articles; the account's user id is sent, or null when it is
            // empty, and nothing is sent when the user has no such account.
            if (this.item.article != null && this.item.article.partnerID != null && this.item.article.partnerID.equals("ft")) {
                Account eid = FlipboardManager.instance.currentUser.getAccountByService("ft");
                if (eid != null) {
                    String userid = eid.userService.userid;
                    String eid1 = null;
                    if (userid != null && userid.length() > 0) {
                        eid1 = userid;
                    }

                    this.bridge.setFlipboardFtEid(eid1);
                }
            }

            // Sends true only when the page is visible at this moment; otherwise the page starts
            // out told it is hidden.
            if (isPageVisible() && !this.visibilityNotified) {
                this.visibilityNotified = true;
                this.bridge.setViewIsVisible(true);
            } else {
                this.bridge.setViewIsVisible(false);
            }

            String eid2;
            String html;
            // The subscription state is sent as null when there is no content service or the state
            // is empty.
            if (this.item != null && this.item.contentService != null) {
                eid2 = FlipboardManager.instance.currentUser.getSubscriptionState(this.item.contentService);
            } else {
                eid2 = null;
            }

            FlipmagApi bridgeInst = this.bridge;
            html = null;
            if (eid2 != null && eid2.length() > 0) {
                html = eid2;
            }

            bridgeInst.setServiceSubscriptionStatus(html);
            html = null;
            // Chooses the end-of-article HTML: for a content service, the subscription HTML that
            // matches the account state; without one, the item's own endOfArticleHTML if the
            // config enables it.
            if (this.item != null) {
                if (!CommonUtils.isBlank(this.item.contentService)) {
                    User count = FlipboardManager.instance.currentUser;
                    String entitledPrivacyPolicy = this.item.contentService;
                    ConfigService nonEntitledPrivacyPolicy = FlipboardManager.instance.getConfigService(entitledPrivacyPolicy);
                    // Only server-provided subscription services produce HTML; any other content
                    // service leaves html null.
                    if (nonEntitledPrivacyPolicy.fromServer && nonEntitledPrivacyPolicy.isSubscriptionService) {
                        boolean isPhone = FlipboardApplication.instance.isPhone();
                        Account entitlement = count.getAccountByService(nonEntitledPrivacyPolicy.id);
                        // The subscribe option is offered only if subscriptions are enabled and
                        // the user either has no account or has one that is allowed to subscribe.
                        boolean allowSub = FlipboardManager.subscriptionsEnabled && (entitlement == null || entitlement.userService.allowedToSubscribe);
                        if (entitlement != null) {
                            // A paid account with full access gets no HTML; paid without full
                            // access gets the non-entitled text; an account without a paid
                            // subscription gets the non-subscriber text.
                            if (entitlement.hasPaidSubscription()) {
                                if (!entitlement.hasFullAccess()) {
                                    if (isPhone) {
                                        html = nonEntitledPrivacyPolicy.stateAuthenticatedNonEntitledSmartphoneHTML(allowSub);
                                    } else {
                                        html = nonEntitledPrivacyPolicy.stateAuthenticatedNonEntitledTabletHTML(allowSub);
                                    }
                                }
                            } else if (isPhone) {
                                html = nonEntitledPrivacyPolicy.stateAuthenticatedNonSubscriberSmartphoneHTML(allowSub);
                            } else {
                                html = nonEntitledPrivacyPolicy.stateAuthenticatedNonSubscriberTabletHTML(allowSub);
                            }
                        } else {
                            // A user without an account gets the device-specific non-authenticated
                            // text, falling back to the generic dynamic string when that is null.
                            html = isPhone ? nonEntitledPrivacyPolicy.stateNonAuthenticatedSmartphoneHTML(allowSub) : nonEntitledPrivacyPolicy.stateNonAuthenticatedTabletHTML(allowSub);
                            if (html == null) {
                                html = FlipboardManager.instance.getDynamicString(nonEntitledPrivacyPolicy.stateNonAuthenticatedHTML);
                            }
                        }
                    }
                }
                else if (!CommonUtils.isBlank(this.item.endOfArticleHTML)) {
                    if (FlipboardManager.instance.getConfigSetting().EnableItemEndOfArticleHTML) {
                        html = this.item.endOfArticleHTML;
                    } else {
                        html = null;
                    }
                }
            }

            // Only non-empty HTML is sent.
            if (html != null && html.length() > 0) {
                this.bridge.setEndOfArticleHtml(html);
            }

            this.bridge.setAudioEnabled(true);
            // Audio details are sent only when the audio service is playing and has a current
            // song.
            if (this.audioManager != null && this.audioManager.isServicePlaying() && this.audioManager.getCurrentSong() != null) {
                this.bridge.setAudioUrl(this.audioManager.getCurrentSong().url);
                // State 3 means playing, 2 paused, and 1 anything else.
                int countAudioState = 1;
                if (this.audioManager.isPlaying()) {
                    countAudioState = 3;
                } else if (this.audioManager.isPaused()) {
                    countAudioState = 2;
                }

                this.bridge.setAudioState(countAudioState);
                int audioTime = 0;
                if (this.audioManager.isPlaying()) {
                    // Milliseconds to whole seconds, e.g. 95400 ms gives 95; the time stays 0
                    // unless audio is playing.
                    audioTime = this.audioManager.getCurrentPosition() / 1000;
                }

                this.bridge.setAudioTime(audioTime);
            }

            // Pre-KitKat path: the page loads only after the whole configuration has been sent.
            if (!loadedUrl) {
                this.webView.loadUrl(pageUrl);
            }

            // Clearing the URL means later layouts only resize the children.
            this.pendingUrl = null;
        }

    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.audioManager != null && this.audioMessageListener != null) {
            this.audioManager.removeObserver(this.audioMessageListener);
        }

        this.webView.onPause();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.webView != null) {
            this.webView.onResume();
        }
    }

    /**
     * Counts ad pages with a lower absolute index. Example: ads at 2 and 5 and pageIndex 6 give 2,
     * so web-relative page 4.
     */
    private int countPagesBefore(int pageIndex) {
        int count = 0;
        int webViewCount = this.adPages.size();
        for (int viewIndex = 0; viewIndex < webViewCount; ++viewIndex) {
            if (this.adPages.keyAt(viewIndex) < pageIndex) {
                count++;
            }
        }
        return count;
    }

    @Override
    public final void drawPage(Canvas canvas, int pageIndex) {
        View viewAtPage = this.adPages.get(pageIndex);
        if (viewAtPage != null) {
            viewAtPage.draw(canvas);
        } else {
            canvas.save();

            int countPagesBefore = countPagesBefore(pageIndex);
            int relativePageIndex = pageIndex - countPagesBefore;
            if (FlipboardApplication.instance.isTablet) {
                canvas.translate((float) (-this.webViewWidth * relativePageIndex), 0.0F);
            } else {
                this.socialBar.draw(canvas);
                canvas.clipRect(0.0F, this.socialBar.getHeight(), canvas.getWidth(), this.socialBar.getHeight() + this.webViewHeight);
                // Example: relative page 2 with webViewHeight 1000 shifts the content up by 2000
                // px.
                canvas.translate(0.0F, -this.webViewHeight * relativePageIndex);
            }

            this.webView.draw(canvas);
            canvas.restore();
            // On tablet the social bar and close corner are painted over the page unless it is
            // marked "hidden".
            if (FlipboardApplication.instance.isTablet && (!this.hiddenPages.containsKey(relativePageIndex) || !this.hiddenPages.get(relativePageIndex).equals("hidden"))) {
                if (this.socialBar != null) {
                    boolean showSocialBar = relativePageIndex > 0;
                    canvas.save();
                    canvas.translate(0.0F, (float)canvas.getHeight() - this.socialBar.getHeight());
                    SocialBarTablet socialBar = (SocialBarTablet)this.socialBar;
                    // The toolbar is forced on for pages after the first only while drawing, then
                    // restored, so the live bar keeps its state.
                    boolean wasToolbarShown = socialBar.toolbarShown;
                    socialBar.toolbarShown = showSocialBar;
                    socialBar.draw(canvas);
                    socialBar.toolbarShown = wasToolbarShown;
                    canvas.restore();
                }

                if (this.closeCorner != null) {
                    this.closeCorner.draw(canvas);
                }
            }
        }

    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    public final int getPageCount() {
        // Rounded web page count plus ads, e.g. contentWidth 5400 over webViewWidth 1800 gives 3,
        // plus 2 ads gives 5. Before layout both sizes are 0; 0/0 is NaN and Math.round(NaN) is 0,
        // so only ads are counted.
        return Math.round(FlipboardApplication.instance.isTablet ? this.contentWidth / this.webViewWidth : this.contentHeight / this.webViewHeight) + this.adPages.size();
    }

    @Override
    public final void setNextViewIndex(int nextViewIndex) {
        this.nextViewIndex = nextViewIndex;
    }

    public final int getNextViewIndex() {
        return this.nextViewIndex;
    }

    public final void setContentWidth(int width) {
        this.contentWidth = width;
    }

    public final boolean isPageVisible() {
        // Counts as visible when the parent is not a FlipChildView.
        return this.getParent() instanceof FlipChildView ? ((FlipChildView)this.getParent()).visible : true;
    }

    @Override
    public final FeedItem getItem() {
        return this.item;
    }

    @Override
    public final int getCurrentPage() {
        return this.currentPage;
    }

    @Override
    public final void setCurrentPage(int pageIndex) {
        this.currentPage = pageIndex;
        View viewAtPage = this.adPages.get(pageIndex);
        int countPagesBefore = countPagesBefore(pageIndex);
        int relativePageIndex = pageIndex - countPagesBefore;
        if (viewAtPage != null) {
            this.setDisplayedChild(countPagesBefore + 1);
        } else {
            this.setDisplayedChild(0);
            // Web pages tell the page script the relative index; on tablet the web view also
            // scrolls sideways to that page.
            this.bridge.didFlipToPageAtIndex(relativePageIndex);
            if (FlipboardApplication.instance.isTablet) {
                this.webView.scrollTo((int)((float)relativePageIndex * this.webViewWidth), 0);
            }

            if (FlipboardApplication.instance.isTablet) {
                SocialBarTablet socialBar = (SocialBarTablet)this.socialBar;
                if (this.hiddenPages.containsKey(relativePageIndex) && this.hiddenPages.get(relativePageIndex).equals("hidden")) {
                    DisplayUtil.setVisibility(socialBar, View.GONE);
                    DisplayUtil.setVisibility(this.closeCorner, View.GONE);
                } else {
                    DisplayUtil.setVisibility(socialBar, View.VISIBLE);
                    DisplayUtil.setVisibility(this.closeCorner, View.VISIBLE);
                    // The tablet toolbar is hidden on the first web page and shown on every later
                    // one, matching drawPage.
                    if (relativePageIndex == 0) {
                        socialBar.setToolbarShown(false);
                    } else {
                        socialBar.setToolbarShown(true);
                    }
                }
            }
        }

    }

    @Override
    public final void setFlipActive(boolean active, int pageIndex) {
        // Notifies the page only when the flip to page 0 becomes active.
        if (active && pageIndex == 0) {
            this.bridge.articleViewBecameVisible();
        }

    }

    /**
     * Collects the links of the page's HTML (FlipmagDetailViewClosure6), then looks up the source
     * magazine of each.
     */
    static void applyFlipmagLinks(FlipmagDetailView view) {
        view.bridge.getHtml(new FlipmagDetailViewClosure6(view));
    }

    /**
     * Starts one SourceMagazineTask per collected link, with the URL encoded; results arrive
     * asynchronously, so hiddenSourceUrls fills in over time and failed or unsuccessful lookups
     * leave no entry. Calling this again repeats the lookup for every collected link.
     */
    static void lookUpSourceMagazines(final FlipmagDetailView view) {
        if (view.linkUrls != null && !view.linkUrls.isEmpty()) {
            // look up the source magazine of every collected link
            for (final String url : view.linkUrls) {
                // The map is created before any callback can write to it, because the callbacks
                // lock on the map itself.
                if (view.hiddenSourceUrls == null) {
                    view.hiddenSourceUrls = new ArrayMap<>();
                }
                FlapCallback callback = new FlapCallback() {
                    @Override
                    public final void notifySuccess(Object o) {
                        FLObject result = (FLObject) o;
                        LOG.debug("notifySuccess %s for url %s", result, url);
                        if (result.getBoolean("success") && result.containsKey("sourceMagazineURL")
                                && result.getString("sourceMagazineURL") != null) {
                            synchronized (view.hiddenSourceUrls) {
                                view.hiddenSourceUrls.put(url, result.getString("sourceMagazineURL"));
                            }
                        }
                    }

                    @Override
                    public final void notifyFailure(String message) {
                        LOG.debug("notifyFailure %s for url %s", message, url);
                    }
                };
                FlipboardManager manager = FlipboardManager.instance;
                User user = FlipboardManager.instance.currentUser;
                String encodedUrl = Strings.urlEncode(url);
                new SourceMagazineTask(manager, user).start(encodedUrl, callback);
            }
        }
    }

    /**
     * Page dimensions for both orientations, carried as a JSON bean.
     */
    public static class PageSizes extends JsonBean {

        /**
         * Both sizes are in dp, as computed in onLayout.
         */
        public final FlipmagDetailView.Size landscape;
        public final FlipmagDetailView.Size portrait;

        /**
         * Argument order is portrait then landscape, the reverse of the field order.
         */
        PageSizes(FlipmagDetailView.Size portrait, FlipmagDetailView.Size landscape) {
            this.portrait = portrait;
            this.landscape = landscape;
        }
    }

    /**
     * Width and height in dp, serialized as JSON for the page.
     */
    public static class Size extends JsonBean {
        public final float height;
        public final float width;

        /**
         * Argument order is width then height.
         */
        Size(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }

    static class FLBridge {
            @JavascriptInterface
            public void log(String text) {
                // Called from page JavaScript through the WebView bridge; the text goes to the debug
                // log as given.
                FlipmagDetailView.LOG.debug("androidjs.log %s", text);
            }
        }
}
