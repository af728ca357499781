/*
 * Declares the calls native code makes into the flipmag page. Setters push configuration and state
 * such as orientation, page sizes, audio, visibility and feature switches. Notifications report
 * events such as page flips and audio playback changes. Queries deliver their answer later through
 * a ResultCallback instead of returning a value.
 */
package flipboard.gui.item;

import com.flipboard.bridge.ResultCallback;

import flipboard.util.MeteringHelper;

public interface FlipmagApi {

    public void setAllowMultipleImageParams(boolean allow);

    public void setEndOfArticleHtml(String path);

    public void setMagazineData(MeteringHelper.MeteringFooter data);

    public void setOrientation(int i);

    public void setNeedsPageReady(boolean b);

    public void setShowClickRect(boolean b);

    public void didFlipToPageAtIndex(int i);

    /**
     * FlipmagWebViewClient passes a callback here that stores the returned HTML and parses the
     * visible page indexes out of it.
     */
    public void getHtml(ResultCallback<String> resultCallback);

    public void getScrollWidth(ResultCallback<Integer> resultCallback);

    public void setShouldSignalTapToClose(boolean shouldSignalTapToClose);

    public void setShouldUseClickEventsInsteadOfTaps(boolean problematicDevice);

    public void setBridgeEnabled(boolean bridgeEnabled);

    public void setAudioState(int i);

    public void setAudioTime(int i);

    /**
     * The web view client calls this no-argument form right after handing a stream to an external
     * player.
     */
    public void audioPlaybackDidFinish();

    /**
     * The String forms receive the URL of the stream currently tracked by the web view client's
     * audio observer.
     */
    public void audioPlaybackDidFinish(String audio);

    public void audioPlaybackDidPause(String audio);

    public void audioPlaybackDidStart(String audio);

    public void audioBufferingDidStart(String audio);

    public void setHasCloseAction(boolean b);

    public void setPageSizes(FlipmagDetailView.PageSizes pageSizes);

    public void setFlipboardFtEid(String id);

    public void setIsMagazine(boolean b);

    public void incrementPageCount();

    public void articleViewBecameVisible();

    public void getScrollHeight(ResultCallback<Integer> resultCallback);

    public void setIsNativeAdManagerEnabled(boolean isNativeAdManagerEnabled);

    public void setHasNativeFlip(boolean hasNativeFlip);

    public void setViewIsVisible(boolean viewIsVisible);

    public void setServiceSubscriptionStatus(String status);

    public void setAudioUrl(String url);

    public void setAudioEnabled(boolean audioEnabled);

    public void setSocialBarHeight(float height);

    public void setShowImageEnabled(boolean showImageEnabled);

    public void setUsageEnabled(boolean usageEnabled);
}
