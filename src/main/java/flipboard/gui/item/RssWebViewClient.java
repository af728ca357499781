/*
 * Controls navigation inside the rendered article. Links the base client leaves unhandled open in
 * a viewing app, or else in an in-app detail activity. Bridge URLs from the page open an image or
 * HTML viewer. Both page finish and load errors hide the detail view's loading indicator through
 * HideLoadingIndicatorTask. Every override returns true, so the web view never follows a link
 * itself, and after each bridge call the page's FLBridge is set ready again.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Strings;
import flipboard.util.FLWebViewClient;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

final class RssWebViewClient extends FLWebViewClient {

    final RssDetailView rssDetail;

    RssWebViewClient(RssDetailView rssDetail, Context context, FeedItem feedItem) {
        super(context, feedItem);
        this.rssDetail = rssDetail;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!super.shouldOverrideUrlLoading(view, url)) {
            // Undoes the "/%23" encoding that HtmlBuildTask puts on source URLs, so a link to the
            // source keeps its fragment.
            url = url.replaceAll("/%23", "/#");
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            // When no app can handle the intent, the URL opens in an in-app detail activity for
            // the item's section instead.
            if (DisplayUtil.canHandleIntent(context, intent)) {
                rssDetail.activity.startActivity(intent);
            } else {
                FlipboardUtil.openDetailActivity(rssDetail.activity, url, rssDetail.item.sectionID);
            }
        }
        // Returned even when the base client handled the URL, so the web view itself never
        // navigates.
        return true;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description,
                                      String failingUrl) {
        // Uses the same indicator choice as the constructor; it is hidden only if still visible,
        // and on the main thread.
        View loadingView = FlipboardApplication.instance.isTabletLayout ? rssDetail.loadingWithText
                : rssDetail.loadingSpinner;
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            rssDetail.manager.runOnMainThread(new HideLoadingIndicatorTask(rssDetail, loadingView));
        }
        if (LOG.enabled) {
            LOG.log(Log.Level.ERROR, "error received %s - %s - %s", errorCode, description, failingUrl);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        View loadingView = FlipboardApplication.instance.isTabletLayout ? rssDetail.loadingWithText
                : rssDetail.loadingSpinner;
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            rssDetail.manager.runOnMainThread(new HideLoadingIndicatorTask(rssDetail, loadingView));
        }
    }

    @Override
    public final boolean handleFlipmagUrl(String url, Uri urlUri,
                                             WebView view) throws UnsupportedEncodingException {
        if (!super.handleFlipmagUrl(url, urlUri, view)) {
            // A showHTML URL whose payload is an encoded <img> tag (%3Cimg) opens the image viewer
            // with the tag's src value.
            if (url.startsWith("//showHTML")) {
                if (url.contains("%3Cimg")) {
                    // Cuts from after "src%3D%22" (encoded src=", 9 characters) to the next
                    // "%22%20" (encoded quote and space), so the src must be followed by a space:
                    // "...src%3D%22a.jpg%22%20..." yields "a.jpg", which is then URL-decoded.
                    String originalSrc = url.substring(url.indexOf("src%3D%22") + 9,
                            url.indexOf("%22%20", url.indexOf("src%3D%22") + 9));
                    rssDetail.activity.startActivity(new Intent(rssDetail.activity,
                            DetailActivityStayOnRotation.class).putExtra("detail_image_url",
                            Strings.urlDecode(originalSrc)));
                    rssDetail.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    // Other showHTML payloads go to the viewer still encoded, with only the prefix
                    // removed.
                    rssDetail.activity.startActivity(new Intent(rssDetail.activity,
                            DetailActivityStayOnRotation.class).putExtra("flipmag_show_html",
                            url.replace("//showHTML?url=", "")));
                }
            } else if (url.startsWith("//showImage")) {
                String imageUrl;
                // A parsed Uri gives the already decoded url query parameter; otherwise the prefix
                // is stripped and the rest is decoded as UTF-8.
                if (urlUri != null) {
                    imageUrl = urlUri.getQueryParameter("url");
                } else {
                    imageUrl = URLDecoder.decode(url.replace("//showImage?url=", ""), "UTF-8");
                }

                LOG.debug("FLBridge showImage %s, imageUrl %s", url, imageUrl);
                rssDetail.activity.startActivity(new Intent(rssDetail.activity,
                        DetailActivityStayOnRotation.class).putExtra("detail_image_url", imageUrl));
                rssDetail.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

            // Tells the page's bridge it may send its next call; this is done for showHTML,
            // showImage and unknown flipmag URLs alike.
            view.loadUrl("javascript:FLBridge.setReady(true);");
            return true;
        }
        // True in this case too: when the base class handled the URL, nothing more is done here.
        return true;
    }

    @Override
    public final boolean handleFlipboardUrl(String url, Uri urlUri,
                                               WebView view) throws UnsupportedEncodingException {
        if (!super.handleFlipboardUrl(url, urlUri, view)) {
            // Unhandled flipboard URLs are consumed, and the bridge is set ready again.
            view.loadUrl("javascript:FLBridge.setReady(true);");
            return true;
        }
        return true;
    }
}
