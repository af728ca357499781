/*
 * Supplies the ad's string form as extra crash report info, so crashes reported through this
 * listener carry the ad it was built with.
 */
package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.service.HockeyCrashListener;

final class SectionFragment$57 extends HockeyCrashListener {
    final Ad ad;
    final SectionFragment fragment;

    SectionFragment$57(SectionFragment sectionFragment, Ad ad) {
        this.fragment = sectionFragment;
        this.ad = ad;
    }

    @Override
    public final String getAdditionalInfo() {
        return this.ad.toString();
    }
}
