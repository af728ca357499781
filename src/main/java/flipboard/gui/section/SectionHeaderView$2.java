/*
 * Opens the section behind a franchise header when it is tapped, then logs the ad click. The
 * section is looked up among the current user's sections. If it is missing, one is created from
 * the remote id and title and added as a temporary section. When the item carries a flint ad, the
 * ad's id, the ad category and the remote id are written onto the section before it opens.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.usage.ActionQueue;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.NavigationHelper;

final class SectionHeaderView$2 implements View.OnClickListener {
    final String remoteId;
    final String title;
    final FeedItem item;
    final SectionHeaderView headerView;

    SectionHeaderView$2(SectionHeaderView sectionHeaderView, String remoteId, String title, FeedItem feedItem) {
        this.headerView = sectionHeaderView;
        this.remoteId = remoteId;
        this.title = title;
        this.item = feedItem;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Section section = FlipboardManager.instance.currentUser.findSection(this.remoteId);
        if (section == null) {
            section = new Section(this.remoteId, this.title, null, null, false);
            FlipboardManager.instance.currentUser.addTempSection(section);
        }
        if (this.item.flintAd != null) {
            Ad ad = this.item.flintAd;
            // The ad fields go onto whichever section was found or created, so an existing section
            // of the user is changed too.
            section.pageIndex = ad.ad_id;
            section.subtitle = ActionQueue.getAdCategory(ad);
            section.headline = this.remoteId;
        }
        NavigationHelper.openSection((FlipboardActivity) this.headerView.getContext(), section, "franchiseReadMore");
        FLAdManager.logClick(this.item.clickValue, this.item.clickTrackingUrls);
    }
}
