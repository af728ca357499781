/*
 * Connects a WebView page to native code. Construction exposes a result object to page scripts
 * under the name "Flipmag2" and defines a JavaScript callback helper. setFlipmagGlobals then
 * writes a FlipmagGlobals value into the page as window.FLIPMAG_GLOBALS.
 */
package flipboard.gui.item;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebView;

import com.flipboard.bridge.BridgeConfig;
import com.flipboard.bridge.WebViewBridge;

import java.util.concurrent.atomic.AtomicLong;

public final class Flipmag2Bridge extends WebViewBridge implements FlipmagGlobalsSetter {
  private AtomicLong receiverIds;

  private Flipmag2ResultBridge resultBridge;

  public Flipmag2Bridge(WebView webView) {
    super(webView);
    init();
  }

  public Flipmag2Bridge(WebView webView, BridgeConfig config) {
    super(webView, config);
    init();
  }

  /**
   * The helper's callbacks call Flipmag2.onResult, so the interface name here and the name in the
   * script must match.
   */
  private void init() {
    resultBridge = new Flipmag2ResultBridge();
    receiverIds = new AtomicLong();
    webView.addJavascriptInterface(resultBridge, "Flipmag2");
    // JS helper that wraps a receiver id into a callback forwarding its result to the native bridge
    evaluateJavascript("function GoldenGate$$CreateCallback(receiver) {"
        + "    return function(result) {"
        + "        Flipmag2.onResult(JSON.stringify({receiver: receiver, result: JSON.stringify(result)}))"
        + "    }"
        + "}");
  }

  /**
   * On KitKat (API 19) and later the script runs through evaluateJavascript, and its return value
   * is discarded. Older releases lack that method, so the script is loaded as a javascript: URL
   * instead.
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  private void evaluateJavascript(String js) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      webView.evaluateJavascript(js, null);
    } else {
      webView.loadUrl("javascript:" + js);
    }
  }

  /**
   * The toJson output is spliced into the script as a JavaScript literal.
   */
  @Override
  public final void setFlipmagGlobals(FlipmagGlobals flipmagGlobals) {
    evaluateJavascript(
        "window.FLIPMAG_GLOBALS = " + toJson(flipmagGlobals) + ";");
  }
}
