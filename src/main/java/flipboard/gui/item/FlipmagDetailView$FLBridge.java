package flipboard.gui.item;

import android.webkit.JavascriptInterface;

class FlipmagDetailView$FLBridge {
        @JavascriptInterface
        public void log(String text) {
            // Called from page JavaScript through the WebView bridge; the text goes to the debug
            // log as given.
            FlipmagDetailView.LOG.debug("androidjs.log %s", text);
        }
    }
