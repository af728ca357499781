package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A web view that shows pages at their own size: zoom is off and the page is laid out for the
 * view's width (service login pages).
 */
public class FLWebViewNoScale extends FLWebView {

    public FLWebViewNoScale(Context context) {
        super(context);
        init();
    }

    public FLWebViewNoScale(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setSupportZoom(false);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setUseWideViewPort(false);
        getSettings().setLoadWithOverviewMode(false);
    }
}
