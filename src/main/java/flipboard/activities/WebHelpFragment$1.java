/*
 * Web client for the help page. After the base client handles the finished page, it requests a new
 * layout of the web view and hides the toolbar loading indicator that onCreateView showed when the
 * load began.
 */
package flipboard.activities;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import flipboard.util.FLWebViewClient;

final class WebHelpFragment$1 extends FLWebViewClient {
    final WebHelpFragment fragment;
    final ProgressBar loadingIndicator;

    @Override
    public final void onPageFinished(WebView webview, String url) {
        super.onPageFinished(webview, url);
        webview.requestLayout();
        loadingIndicator.setVisibility(View.GONE);
    }

    WebHelpFragment$1(WebHelpFragment fragment, Context context, ProgressBar loadingIndicator) {
        super(context, null);
        this.fragment = fragment;
        this.loadingIndicator = loadingIndicator;
    }
}
