/*
 * Shows a feed item in a WebView with a toolbar, as a FlipPage whose page count and index stay at
 * zero. The constructor inflates the layout and binds both views. It then installs a web client
 * that injects a Flipmag2Bridge and its globals each time a page finishes loading. Last, it loads
 * a viewer URL made from a configurable base plus the query parameters of the item's magazine URL.
 */
package flipboard.gui.item;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.HttpUrl;

import flipboard.activities.DetailActivity;
import flipboard.app.R;
import flipboard.app.flipping.FlipPage;
import flipboard.gui.FLWebView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.util.FLWebViewClient;

@SuppressLint("ViewConstructor")
public class Flipmag2DetailView extends FrameLayout implements FlipPage {

    @Bind(R.id.flipmag_webview)
    FLWebView webview;

    @Bind(R.id.flipmag_toolbar)
    FLToolbar toolbar;

    public Flipmag2DetailView(DetailActivity detailActivity, FeedItem item) {
        super(detailActivity);
        detailActivity.getLayoutInflater().inflate(R.layout.detail_item_flipmag2, this, true);

        // This must follow the inflate call, because binding looks up flipmag_webview and
        // flipmag_toolbar among the children just added.
        ButterKnife.bind(this);


        FLWebViewClient internalWebViewClient = new FLWebViewClient(detailActivity, item) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The bridge's helper script and globals are evaluated once the viewer page has
                // loaded, so they land on that page and not on the one it replaces.
                Flipmag2Bridge flipmag2Bridge = new Flipmag2Bridge(webview);
                // The action bar height is converted from pixels to density-independent units. For
                // example, 168 px at density 3.0 gives 56, and the int cast drops any fraction.
                flipmag2Bridge.setFlipmagGlobals(new FlipmagGlobals((int) (getResources().getDimensionPixelSize(R.dimen.action_bar_height)/ getResources().getDisplayMetrics().density)));
            }
        };
        webview.setWebViewClient(internalWebViewClient);

        // The flipmag2_url preference overrides the built-in base URL.
        final String baseUrl = FlipboardManager.instance.preferences.getString("flipmag2_url", "http://cdn.magazine-reader.example/reader2");

        // Carry the query parameters of the item's magazine URL over to the viewer URL
        final HttpUrl url = HttpUrl.parse(item.sourceMagazineURL);
        // HttpUrl.parse returns null for a URL it cannot parse, so a malformed item or base URL
        // throws NullPointerException here.
        final HttpUrl.Builder builder = HttpUrl.parse(baseUrl).newBuilder();
        // Each distinct name is added once, with only its first value. For example, ?a=1&a=2&b=3
        // on the item URL appends a=1&b=3 after any query the base already has.
        for (String name : url.queryParameterNames()) {
            builder.addQueryParameter(name, url.queryParameter(name));
        }
        String urlString = builder.build().toString();
        webview.loadUrl(urlString);


        DetailActivity.setupToolbar(toolbar, detailActivity);

    }

    /**
     * Page count and current page always report zero, and the two page setters below ignore their
     * arguments.
     */
    @Override
    public int getPageCount() {
        return 0;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getCurrentPage() {
        return 0;
    }

    @Override
    public void setCurrentPage(int currentPage) {

    }

    @Override
    public void setNextViewIndex(int nextViewIndex) {

    }

    /**
     * Draws the whole view onto the canvas, whatever currentPage is.
     */
    @Override
    public final void drawPage(Canvas canvas, int currentPage) {
        draw(canvas);
    }

}
