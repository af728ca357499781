/*
 * Routes navigation, error and resource-loading callbacks for an article WebView.
 * shouldOverrideUrlLoading sorts each navigation by scheme and pattern into external launches,
 * in-app Flipboard handlers, page-bridge commands, mail and video intents, or an app chooser, and
 * returns true whenever the WebView itself must not load the URL. When the config allows preloaded
 * article content, shouldInterceptRequest serves responses from DownloadCache. It keeps the latest
 * flipmag script URL in preferences for offline use and adds the served byte counts to
 * FeedItemHelper counters picked by the feed item's kind. Page starts and every resource load are
 * reported to NetworkManager.
 */
package flipboard.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.VideoActivity;
import flipboard.app.R;
import flipboard.gui.FLWebView;
import flipboard.gui.ProgressToast;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.service.FeedItemHelper;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;
import flipboard.toolbox.DisplayUtil;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

public class FLWebViewClient extends WebViewClient {

    public static final Log LOG = Log.getLog("FLWebViewClient");

    /**
     * Matches YouTube watch links and Vimeo paths ending in digits anywhere in the URL, since
     * find() is used below; matching URLs open in VideoActivity.
     */
    private static final Pattern VIDEO_URL_PATTERN = Pattern.compile("(.*youtube.com/watch\\?v=.*)|(.*vimeo.com/.*\\d+)");
    /**
     * Tested with matches() against the last path segment only, e.g. flipmag-app.js; the unescaped
     * dot matches any character.
     */
    private static final Pattern FLIPMAG_SCRIPT_PATTERN = Pattern.compile("flipmag-.*.js");
    /**
     * Read once at construction, so a later config change does not affect this client; when false,
     * shouldInterceptRequest always defers to default loading.
     */
    private final boolean useArticleContent;
    /**
     * Chooses which FeedItemHelper usage counters the served bytes are added to; null counts as a
     * plain section item.
     */
    private final FeedItem feedItem;
    public Context context;
    /**
     * Gates the failure toasts for mail and load errors; those toasts cast context to
     * FlipboardActivity, so it must be one while this is true.
     */
    private boolean showErrorDialogs;

    public FLWebViewClient(Context context, FeedItem item) {
        this.context = context;
        this.showErrorDialogs = true;
        this.feedItem = item;
        this.useArticleContent = FlipboardManager.instance.getConfigSetting().AllowUsingPreloadedArticleContent;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean value = false;
        if (!url.startsWith("file://")) {
            boolean handled;
            Uri uri = Uri.parse(url);
            // Disallowed schemes are never loaded here; those also listed as external are handed
            // to another app, and the rest are dropped silently.
            if (!FLWebView.allowedSchemes.contains(uri.getScheme())) {
                if (FLWebView.externalSchemes.contains(uri.getScheme())) {
                    DisplayUtil.openUri(this.context, uri);
                }
                handled = true;
            } else if (FLWebView.flipboardSchemes.contains(uri.getScheme()) && FLWebView.flipboardHosts.contains(uri.getHost())
                    && FlipboardUrlHandler.handleUrl(this.context, uri, getFromParam(uri), null)) {
                // Reached only when FlipboardUrlHandler accepted the URL; if it declines, the URL
                // falls through to the prefix checks below.
                handled = true;
            } else if (url.startsWith("flipmag:")) {
                // Signals the page bridge before the command is dispatched.
                DisplayUtil.runJavascript(view, "FLBridge.setReady(true);");
                try {
                    // Strips the 8-character flipmag: prefix, so flipmag:close passes close; the
                    // boolean result is ignored and the URL counts as handled either way.
                    handleFlipmagUrl(url.substring(8), uri, view);
                } catch (UnsupportedEncodingException e) {
                    Log.main.error("%-E", e);
                }
                handled = true;
            } else if (url.startsWith("flipboard:")) {
                DisplayUtil.runJavascript(view, "FLBridge.setReady(true);");
                try {
                    // Strips the 10-character flipboard: prefix, e.g.
                    // flipboard:request-app-sign-out gives request-app-sign-out, which
                    // handleFlipboardUrl matches.
                    handleFlipboardUrl(url.substring(10), uri, view);
                } catch (UnsupportedEncodingException e2) {
                    Log.main.error("%-E", e2);
                }
                handled = true;
            } else if (url.startsWith("mailto:")) {
                // SENDTO with the mailto: URI as data goes to a mail app; if no activity can take
                // it, a failure toast is shown and the URL is still not loaded.
                Intent intent = new Intent("android.intent.action.SENDTO");
                intent.setType("text/html");
                intent.setData(Uri.parse(url));
                if (DisplayUtil.canHandleIntent(this.context, intent)) {
                    this.context.startActivity(intent);
                } else if (this.showErrorDialogs) {
                    ProgressToast.showFailure((FlipboardActivity) this.context, this.context.getString(R.string.activity_to_resolve_email_intent_not_found));
                }
                handled = true;
            } else if (VIDEO_URL_PATTERN.matcher(url).find()) {
                // The original URL is appended unchanged after url=, and the result is passed to
                // VideoActivity as the uri extra.
                uri = Uri.parse("flvideo://video?url=" + url);
                Intent videoIntent = new Intent(this.context, VideoActivity.class);
                videoIntent.putExtra("uri", uri);
                this.context.startActivity(videoIntent);
                handled = true;
            } else {
                // Any other URL is offered to an external app through an intent built with the
                // config's blacklist; when no intent comes back, or starting it fails outside
                // debug builds, false lets the WebView load the page itself.
                Intent viewWebIntent = DisplayUtil.getViewWithAppIntent(this.context, url, FlipboardManager.instance.context.getResources().getString(R.string.view_with_app), FlipboardManager.instance.getConfigSetting().WebViewAppIntentBlacklist);
                if (viewWebIntent != null) {
                    try {
                        this.context.startActivity(viewWebIntent);
                        value = true;
                    } catch (Exception e3) {
                        if (FlipboardManager.instance.isDebug) {
                            // In debug builds the failure is rethrown as a RuntimeException;
                            // otherwise the trace is printed and value stays false.
                            throw new RuntimeException(e3);
                        }
                        e3.printStackTrace();
                    }
                }
                handled = value;
            }
            value = handled;
        } else {
            value = true;
        }
        return value;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        // Every subresource URL is reported for network tracking, as is each page start below.
        NetworkManager.instance.trackWebRequest(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        NetworkManager.instance.trackWebRequest(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LOG.debug("Error code: %d - %s - %s", Integer.valueOf(errorCode), description, failingUrl);
        if (this.showErrorDialogs) {
            // Replaces the failed page with a blank one, then picks the toast text by
            // connectivity: try-later when online, network-unavailable when offline.
            view.loadUrl("about:blank");
            if (NetworkManager.instance.isOnline()) {
                ProgressToast.showFailure((FlipboardActivity) this.context, this.context.getResources().getString(R.string.please_try_again_later));
                return;
            } else {
                ProgressToast.showFailure((FlipboardActivity) this.context, this.context.getResources().getString(R.string.network_not_available));
                return;
            }
        }
    }

    /**
     * Returns false here, and shouldOverrideUrlLoading does not check the result; subclasses can
     * override it to act on flipmag: commands.
     */
    public boolean handleFlipmagUrl(String body, Uri url, WebView webView) throws UnsupportedEncodingException {
        return false;
    }

    /**
     * The sign-out command restarts the app from the current activity, which needs context to be a
     * FlipboardActivity; any other body is passed to FlipboardUrlHandler with the full uri.
     */
    public boolean handleFlipboardUrl(String body, Uri url, WebView webView) throws UnsupportedEncodingException {
        if ("request-app-sign-out".equals(body)) {
            FlipboardManager.instance.restartApp((FlipboardActivity) this.context);
            return true;
        } else if (FlipboardUrlHandler.handleUrl(this.context, url, getFromParam(url), null)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the from query parameter, or articleDetailView when the uri is null or the parameter
     * is missing or empty; e.g. ?from=feed gives feed.
     */
    private static String getFromParam(Uri uri) {
        if (uri != null) {
            String from = uri.getQueryParameter("from");
            if (!TextUtils.isEmpty(from)) {
                return from;
            }
        }
        return "articleDetailView";
    }

    /**
     * Falls back to super, letting the WebView fetch normally, unless preloaded content is enabled
     * and a cache fetch yields non-empty data.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse value = null;
        if (this.useArticleContent) {
            try {
                // HttpUrl.parse returns null for anything but a well-formed http or https URL, so
                // such requests skip both the flipmag swap and the cache lookup.
                HttpUrl uri = HttpUrl.parse(url);
                if (uri != null) {
                    List<String> pathSegments = uri.pathSegments();
                    // Remember the latest flipmag script so it can still be served when offline
                    if (!(pathSegments == null || pathSegments.isEmpty() || !FLIPMAG_SCRIPT_PATTERN.matcher((CharSequence) pathSegments.get(pathSegments.size() - 1)).matches())) {
                        // When the network is usable the URL is saved; otherwise the saved URL
                        // replaces it, or the requested URL is kept if none was stored.
                        if (NetworkManager.instance.isUsable()) {
                            FlipboardManager.instance.preferences.edit().putString("latest_flipmag_url", url).apply();
                        } else {
                            uri = HttpUrl.parse(FlipboardManager.instance.preferences.getString("latest_flipmag_url", url));
                        }
                    }
                }
                byte[] data = null;
                String mimeType = null;
                String encoding = null;
                if (uri != null) {
                    boolean isImage;
                    String urlPath = uri.encodedPath();
                    // Images are picked by a case-sensitive suffix on the encoded path and fetched
                    // with the image download client; everything else goes through fetchForCache.
                    if (urlPath.endsWith("jpg") || urlPath.endsWith("jpeg") || urlPath.endsWith("png") || urlPath.endsWith("gif")) {
                        isImage = true;
                    } else {
                        isImage = false;
                    }
                    Pair<byte[], MediaType> resourceAndType;
                    if (isImage) {
                        resourceAndType = DownloadCache.fetchCached(uri.toString(), ImageLoader.getImageDownloadClient());
                    } else {
                        resourceAndType = DownloadCache.fetchForCache(uri.toString());
                    }
                    if (resourceAndType != null) {
                        data = (byte[]) resourceAndType.first;
                        MediaType mediaType = (MediaType) resourceAndType.second;
                        if (mediaType != null) {
                            String primary = mediaType.type();
                            String sub = mediaType.subtype();
                            // The MIME type is type/subtype, or just the type when the subtype is
                            // null; e.g. text and html give text/html.
                            mimeType = primary;
                            if (!(primary == null || sub == null)) {
                                mimeType = primary + '/' + sub;
                            }
                        }
                        if (resourceAndType.second != null) {
                            Charset charset = ((MediaType) resourceAndType.second).charset();
                            if (charset != null) {
                                encoding = charset.name();
                            }
                        }
                    }
                }
                // Missing or empty data leaves value null, so the request falls back to normal
                // loading.
                if (!(data == null || data.length <= 0)) {
                    AtomicInteger byContentTypeCount;
                    AtomicLong byContentTypeSize;
                    // Image MIME types count as shared images; otherwise the feed item decides:
                    // flipmag items count as magazine, RSS items as rss, and anything else,
                    // including no item, as section.
                    if (mimeType == null || !mimeType.startsWith("image")) {
                        if (this.feedItem == null || !this.feedItem.isFlipmagItem()) {
                            if (this.feedItem == null || !this.feedItem.isRssItem()) {
                                byContentTypeCount = FeedItemHelper.sectionUsedCount;
                                byContentTypeSize = FeedItemHelper.sectionUsedItems;
                            } else {
                                byContentTypeCount = FeedItemHelper.rssUsedCount;
                                byContentTypeSize = FeedItemHelper.rssUsedItems;
                            }
                        } else {
                            byContentTypeCount = FeedItemHelper.magazineUsedCount;
                            byContentTypeSize = FeedItemHelper.magazineUsedItems;
                        }
                    } else {
                        byContentTypeCount = FeedItemHelper.shareImageCount;
                        byContentTypeSize = FeedItemHelper.shareImageItems;
                    }
                    byContentTypeCount.incrementAndGet();
                    byContentTypeSize.addAndGet((long) data.length);
                    // The whole body is held in memory and served from a byte stream; encoding
                    // stays null when the media type carries no charset.
                    value = new WebResourceResponse(mimeType, encoding, new ByteArrayInputStream(data));
                }
            } catch (Throwable e) {
                // Any failure, including an Error, is reported as a warning, and the request falls
                // back to normal loading.
                FlipboardUtil.reportError(e, FlipboardUtil.ErrorSeverity.WARNING, null);
                value = null;
            }
        }
        if (value == null) {
            return super.shouldInterceptRequest(view, url);
        }
        return value;
    }
}
