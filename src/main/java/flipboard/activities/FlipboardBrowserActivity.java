/*
 * Loads the URL from the launching intent into a web view that fills the activity, or finishes at
 * once when the intent carries none. Back steps through the page history before it leaves the
 * activity.
 */
package flipboard.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import flipboard.util.IntentFactory;

/**
 * Shows the web page of the IntentFactory.EXTRA_URL extra; links open inside it.
 */
public class FlipboardBrowserActivity extends FlipboardActivity {
    /**
     * Stays null when onCreate finished early for lack of a URL, which is why onBackPressed checks
     * it.
     */
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(IntentFactory.EXTRA_URL);
        if (url == null) {
            finish();
            return;
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links in this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final String getScreenName() {
        return "browser";
    }
}
