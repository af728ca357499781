/*
 * Handles two WebView browser-UI callbacks. A request for a new window opens the link from the
 * WebView's last hit test in another activity through a view intent instead of creating a window.
 * A full-screen custom view is declined at once.
 */
package flipboard.gui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebChromeClient with a few basic overrides:
 * 1) When a new window is requested for a link, open the link with an ACTION_VIEW intent.
 * 2) Custom views are not shown; the caller is told right away that the view is hidden.
 */
public class BaseWebChromeClient extends WebChromeClient {
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // We need to create a new Intent for target="_blank" links.
        boolean result = false;
        // The hit test describes the element the user last touched, and its extra holds the link
        // URL for anchor hits. When there is no hit result or no URL, false tells the WebView that
        // no window was created.
        WebView.HitTestResult hittestResult = view.getHitTestResult();
        if (hittestResult != null) {
            String url = hittestResult.getExtra();
            Context context = view.getContext();
            if (url != null) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                result = true;
            }
        }
        return result;
    }

    /**
     * Custom views are not supported, so report the view as hidden immediately.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        // Reporting the view as hidden right after super returns the page to its normal display.
        callback.onCustomViewHidden();
    }
}
