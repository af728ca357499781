/*
 * Page client that runs once a page finishes, after the base handling. It hides the progress bar,
 * shows the caption row if it isn't visible yet, and replaces the address field text with the web
 * view's current URL.
 */
package flipboard.activities;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import flipboard.util.FLWebViewClient;

final class WebViewActivity$2 extends FLWebViewClient {
    final WebViewActivity activity;

    @Override
    public final void onPageFinished(WebView webview, String url) {
        super.onPageFinished(webview, url);
        activity.webProgressBar.setVisibility(View.INVISIBLE);
        if (activity.captionLayout.getVisibility() != View.VISIBLE)
            activity.showCaption();
        activity.urlText.setText(activity.webView.getUrl());
    }

    WebViewActivity$2(WebViewActivity activity, Context context) {
        super(context, null);
        this.activity = activity;
    }
}
