/*
 * Web view client for VideoActivity that keeps every navigation inside the same WebView and
 * removes dialog 10 from the activity once any page finishes loading.
 */
package flipboard.activities;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class VideoWebViewClient extends WebViewClient {
    final VideoActivity activity;

    VideoWebViewClient(VideoActivity videoActivity) {
        activity = videoActivity;
    }

    @Override
    public final void onLoadResource(WebView view, String url) {}

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL in this view and returning true means the WebView never hands the link
        // to another app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public final boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        // Returning true makes the WebView pass every key event to the host instead of handling it
        // itself.
        return true;
    }


    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {}

    @Override
    public final void onPageFinished(WebView view, String url) {
        activity.removeDialog(10);
    }
}
