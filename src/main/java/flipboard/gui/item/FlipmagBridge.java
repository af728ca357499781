/*
 * Drives a WebView page from native code. Construction exposes a result object to page scripts as
 * "Flipmag" and defines a callback helper. Event methods call functions the page itself must
 * define, such as FLIncrementPageCount, and setters assign window properties. Each getter
 * registers its callback under a fresh receiver id, then runs a script that sends the answer,
 * tagged with that id, back through Flipmag.onResult. Every call ends in evaluateJavascript, with
 * the script text built by splicing toJson output into JavaScript.
 */
package flipboard.gui.item;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebView;

import com.flipboard.bridge.BridgeConfig;
import com.flipboard.bridge.ResultCallback;
import com.flipboard.bridge.WebViewBridge;


import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;
import flipboard.util.MeteringHelper;

public final class FlipmagBridge extends WebViewBridge implements FlipmagApi {
  /**
   * These are the receiver ids for getter calls. incrementAndGet makes the first id 1 and keeps
   * ids distinct even when getters are called from several threads.
   */
  private AtomicLong receiverIds;

  /**
   * This object is exposed to page scripts as "Flipmag", and getters register their callbacks on
   * it by receiver id.
   */
  private FlipmagResultBridge resultBridge;

  public FlipmagBridge(WebView webView) {
    super(webView);
    init();
  }

  public FlipmagBridge(WebView webView, BridgeConfig config) {
    super(webView, config);
    init();
  }

  /**
   * The interface name "Flipmag" must match the object that the helper's callbacks and the getter
   * scripts call.
   */
  private void init() {
    resultBridge = new FlipmagResultBridge();
    receiverIds = new AtomicLong();
    webView.addJavascriptInterface(resultBridge, "Flipmag");
    // JS helper that wraps a receiver id into a callback forwarding its result to the native bridge
    evaluateJavascript("function GoldenGate$$CreateCallback(receiver) {"
        + "    return function(result) {"
        + "        Flipmag.onResult(JSON.stringify({receiver: receiver, result: JSON.stringify(result)}))"
        + "    }"
        + "}");
  }

  /**
   * On KitKat (API 19) and later the script runs through evaluateJavascript, and its result is
   * ignored. Earlier releases lack that method, so the script is loaded as a javascript: URL.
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
   * This overload calls FLAudioPlaybackDidFinish with no argument, whereas the String overload
   * below passes the URL. If the page has not defined the function, the script fails with a
   * JavaScript ReferenceError.
   */
  @Override
  public final void audioPlaybackDidFinish() {
    HashMap args = new HashMap();

    evaluateJavascript("FLAudioPlaybackDidFinish();");
  }

  @Override
  public final void audioBufferingDidStart(String url) {
    HashMap args = new HashMap();

    evaluateJavascript("FLAudioBufferingDidStart(" + toJson(url) + ");");
  }

  @Override
  public final void audioPlaybackDidStart(String url) {
    HashMap args = new HashMap();

    evaluateJavascript("FLAudioPlaybackDidStart(" + toJson(url) + ");");
  }

  @Override
  public final void audioPlaybackDidPause(String url) {
    HashMap args = new HashMap();

    evaluateJavascript("FLAudioPlaybackDidPause(" + toJson(url) + ");");
  }

  @Override
  public final void audioPlaybackDidFinish(String url) {
    HashMap args = new HashMap();

    evaluateJavascript("FLAudioPlaybackDidFinish(" + toJson(url) + ");");
  }

  /**
   * The index reaches the page function as a JSON number, for example FLDidFlipToPageAtIndex(2);.
   */
  @Override
  public final void didFlipToPageAtIndex(int index) {
    HashMap args = new HashMap();

    evaluateJavascript("FLDidFlipToPageAtIndex(" + toJson(index) + ");");
  }

  @Override
  public final void articleViewBecameVisible() {
    HashMap args = new HashMap();

    evaluateJavascript("FLArticleViewBecameVisibile();");
  }

  @Override
  public final void incrementPageCount() {
    HashMap args = new HashMap();

    evaluateJavascript("FLIncrementPageCount();");
  }

  /**
   * Each setter assigns one window property of the current page. A page loaded afterwards starts
   * without it, so the setters must be called again for that page.
   */
  @Override
  public final void setOrientation(int orientation) {
    evaluateJavascript(
        "window.flipboardOrientation = " + toJson(orientation) + ";");
  }

  @Override
  public final void setIsMagazine(boolean isMagazine) {
    evaluateJavascript(
        "window.flipboardMagazine = " + toJson(isMagazine) + ";");
  }

  @Override
  public final void setHasCloseAction(boolean hasCloseAction) {
    evaluateJavascript(
        "window.flipboardCloseAction = " + toJson(hasCloseAction) + ";");
  }

  @Override
  public final void setShouldSignalTapToClose(boolean shouldSignalTapToClose) {
    evaluateJavascript(
        "window.flipboardSignalTapToClose = " + toJson(shouldSignalTapToClose) + ";");
  }

  @Override
  public final void setNeedsPageReady(boolean needsPageReady) {
    evaluateJavascript(
        "window.flipboardNeedsPageReady = " + toJson(needsPageReady) + ";");
  }

  @Override
  public final void setBridgeEnabled(boolean isBridgeEnabled) {
    evaluateJavascript(
        "window.flipboardBridgeEnabled = " + toJson(isBridgeEnabled) + ";");
  }

  @Override
  public final void setShowImageEnabled(boolean isShowImageEnabled) {
    evaluateJavascript(
        "window.flipboardShowImageEnabled = " + toJson(isShowImageEnabled) + ";");
  }

  @Override
  public final void setHasNativeFlip(boolean hasNativeFlip) {
    evaluateJavascript(
        "window.flipboardNativeFlip = " + toJson(hasNativeFlip) + ";");
  }

  @Override
  public final void setShouldUseClickEventsInsteadOfTaps(
      boolean shouldUseClickEventsInsteadOfTaps) {
    evaluateJavascript(
        "window.flipboardUseClickEventsInsteadOfTaps = " + toJson(shouldUseClickEventsInsteadOfTaps) + ";");
  }

  @Override
  public final void setIsNativeAdManagerEnabled(boolean isNativeAdManagerEnabled) {
    evaluateJavascript(
        "window.flipboardNativeAdManagerEnabled = " + toJson(isNativeAdManagerEnabled) + ";");
  }

  @Override
  public final void setSocialBarHeight(float socialBarHeight) {
    evaluateJavascript(
        "window.flipboardSocialBarHeight = " + toJson(socialBarHeight) + ";");
  }

  @Override
  public final void setViewIsVisible(boolean viewIsVisible) {
    evaluateJavascript(
        "window.articleViewIsVisible = " + toJson(viewIsVisible) + ";");
  }

  @Override
  public final void setPageSizes(FlipmagDetailView.PageSizes pageSizes) {
    evaluateJavascript(
        "window.flipboardPageSizes = " + toJson(pageSizes) + ";");
  }

  @Override
  public final void setAllowMultipleImageParams(boolean allowMultipleImageParams) {
    evaluateJavascript(
        "window.flipboardAndroidAllowMultipleImageParams = " + toJson(allowMultipleImageParams) + ";");
  }

  @Override
  public final void setUsageEnabled(boolean usageEnabled) {
    evaluateJavascript(
        "window.flipboardUsageEnabled = " + toJson(usageEnabled) + ";");
  }

  @Override
  public final void setShowClickRect(boolean showClickRect) {
    evaluateJavascript(
        "window.flipboardShowClickRect = " + toJson(showClickRect) + ";");
  }

  @Override
  public final void setAudioEnabled(boolean audioEnabled) {
    evaluateJavascript(
        "window.flipboardAudio = " + toJson(audioEnabled) + ";");
  }

  @Override
  public final void setFlipboardFtEid(String flipboardFtEid) {
    evaluateJavascript(
        "window.flipboardFtEid = " + toJson(flipboardFtEid) + ";");
  }

  @Override
  public final void setServiceSubscriptionStatus(String serviceSubscriptionStatus) {
    evaluateJavascript(
        "window.flipboardServiceSubscriptionStatus = " + toJson(serviceSubscriptionStatus) + ";");
  }

  @Override
  public final void setEndOfArticleHtml(String endOfArticleHtml) {
    evaluateJavascript(
        "window.flipboardEndOfArticleHTML = " + toJson(endOfArticleHtml) + ";");
  }

  @Override
  public final void setAudioUrl(String audioUrl) {
    evaluateJavascript(
        "window.flipboardAudioUrl = " + toJson(audioUrl) + ";");
  }

  @Override
  public final void setAudioState(int audioState) {
    evaluateJavascript(
        "window.flipboardAudioState = " + toJson(audioState) + ";");
  }

  @Override
  public final void setAudioTime(int audioTime) {
    evaluateJavascript(
        "window.flipboardAudioTime = " + toJson(audioTime) + ";");
  }

  @Override
  public final void setMagazineData(
      MeteringHelper.MeteringFooter magazineData) {
    evaluateJavascript(
        "window.flipboardMagazineData = " + toJson(magazineData) + ";");
  }

  /**
   * The callback is registered before the script is evaluated, so it is already in place when the
   * tagged reply comes back. innerHTML of the first html element is the markup inside the root
   * element, without the html tag itself. That markup is stringified, then wrapped with the
   * receiver id and stringified again, so FlipmagBridge$1 must decode a JSON string literal.
   */
  @Override
  @SuppressWarnings("unchecked")
  public final void getHtml(ResultCallback<String> callback) {
    long receiver = receiverIds.incrementAndGet();
    resultBridge.registerReceiver(receiver, new FlipmagBridge$1(this, callback));
    evaluateJavascript("Flipmag.onResult(JSON.stringify({receiver:" + receiver + ", result:JSON.stringify(document.getElementsByTagName('html')[0].innerHTML)}));");
  }

  /**
   * With receiver id 3 and a body 1200 px tall, the page sends {"receiver":3,"result":"1200"}, and
   * FlipmagBridge$2 decodes the inner result to the Integer 1200.
   */
  @Override
  @SuppressWarnings("unchecked")
  public final void getScrollHeight(ResultCallback<Integer> callback) {
    long receiver = receiverIds.incrementAndGet();
    resultBridge.registerReceiver(receiver, new FlipmagBridge$2(this, callback));
    evaluateJavascript("Flipmag.onResult(JSON.stringify({receiver:" + receiver + ", result:JSON.stringify(document.body.scrollHeight)}));");
  }

  /**
   * This works like getScrollHeight but reads document.body.scrollWidth, and the reply is decoded
   * by FlipmagBridge$3.
   */
  @Override
  @SuppressWarnings("unchecked")
  public final void getScrollWidth(ResultCallback<Integer> callback) {
    long receiver = receiverIds.incrementAndGet();
    resultBridge.registerReceiver(receiver, new FlipmagBridge$3(this, callback));
    evaluateJavascript("Flipmag.onResult(JSON.stringify({receiver:" + receiver + ", result:JSON.stringify(document.body.scrollWidth)}));");
  }
}
