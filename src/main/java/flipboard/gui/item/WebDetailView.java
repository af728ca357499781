package flipboard.gui.item;

import android.content.Context;
import android.widget.FrameLayout;

import flipboard.gui.FLWebView;
import flipboard.model.FeedItem;
import flipboard.util.FLWebViewClient;

/**
 * Detail page that shows a web page (an item's source page, a URL or given HTML) in a web view
 * that fills it. Links go through FLWebViewClient; back steps back through the pages visited.
 */
public class WebDetailView extends FrameLayout implements ItemHolder {
    public final FLWebView webView;
    private final FeedItem item;

    public WebDetailView(Context context) {
        this(context, null);
    }

    /**
     * The page of item's source URL.
     */
    public WebDetailView(Context context, FeedItem item) {
        super(context);
        this.item = item;
        webView = new FLWebView(context);
        webView.setWebViewClient(new FLWebViewClient(context, item));
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (item != null) {
            loadUrl(item.sourceURL);
        }
    }

    public FLWebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Goes back one page in the web view; false when there is none to go back to.
     */
    public boolean handleBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
