/*
 * Waits for a promoted video ad's download to end, then passes the ad to the fragment as a native
 * ad whether the download succeeded or failed.
 */
package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageTracker;

import java.io.File;

final class SectionFragment$55 extends SimpleSubscriber<File> {
    final Ad ad;
    final SectionFragment fragment;

    SectionFragment$55(SectionFragment sectionFragment, Ad ad) {
        this.fragment = sectionFragment;
        this.ad = ad;
    }

    @Override
    public final void onError(Throwable th) {
        // A failed download is logged as an unwanted performance event, and then the ad is shown
        // anyway.
        UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "promoted_video_download_unavailable");
        this.fragment.onNativeAdReceived(this.ad);
    }

    @Override
    public final void onCompleted() {
        this.fragment.onNativeAdReceived(this.ad);
    }
}
