/*
 * Chrome client that shows the page progress bar if it is hidden and sets its progress to the
 * reported percentage times 100, so 40 becomes 4000.
 */
package flipboard.activities;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebViewActivity$1 extends WebChromeClient {
    final WebViewActivity activity;

    @Override
    public final void onProgressChanged(WebView webview, int progress) {
        if (activity.webProgressBar.getVisibility() != View.VISIBLE)
            activity.webProgressBar.setVisibility(View.VISIBLE);
        activity.webProgressBar.setProgress(progress * 100);
    }

    WebViewActivity$1(WebViewActivity activity) {
        super();
        this.activity = activity;
    }
}
