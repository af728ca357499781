/*
 * Logs a debug line and passes the same ad to onNativeAdReceived again, as a later retry of
 * handing that native ad to the fragment.
 */
package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.service.FLAdManager;

final class SectionFragment$58 implements Runnable {
    final Ad ad;
    final SectionFragment fragment;

    SectionFragment$58(SectionFragment sectionFragment, Ad ad) {
        this.fragment = sectionFragment;
        this.ad = ad;
    }

    @Override
    public final void run() {
        FLAdManager.log.debug("trying again for native ad");
        this.fragment.onNativeAdReceived(this.ad);
    }
}
