/*
 * Handles clicks on a profile header's metrics, of the three kinds getMetricTypes names. The
 * magazine count opens the section info screen, and followers opens the follower list for the
 * section owner's user id. Favorites opens that user's likes. Each navigation is tagged with the
 * "profile" origin, and other metric types do nothing.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.model.Metric;
import flipboard.service.Section;
import flipboard.gui.section.component.MetricClickListener;
import flipboard.util.NavigationHelper;

import java.util.Arrays;
import java.util.List;

final class SectionHeaderView$1 implements MetricClickListener {
    final SectionHeaderView headerView;
    final Section section;

    SectionHeaderView$1(SectionHeaderView sectionHeaderView, Section section) {
        this.headerView = sectionHeaderView;
        this.section = section;
    }

    @Override // flipboard.gui.section.component.MetricClickListener
    public final List<String> getMetricTypes() {
        return Arrays.asList("magazineCount", "follower", "favorite");
    }

    @Override // flipboard.gui.section.component.MetricClickListener
    public final void onMetricClick(Metric metric) {
        switch (metric.type) {
            case "magazineCount":
                NavigationHelper.openSectionInfo(this.headerView.getContext(), this.section, "profile");
                return;
            case "follower":
                // Followers and favorites need both a section and its owner's user id; without
                // either, the click is dropped.
                if (this.section != null) {
                    String userid = this.section.tocSection.userid;
                    if (userid != null) {
                        // The metric's raw value goes along with the author name.
                        NavigationHelper.openFollowers(this.headerView.getContext(), userid, this.section.getAuthorName(), metric.raw, "profile");
                    }
                }
                return;
            case "favorite":
                if (this.section != null) {
                    String userid = this.section.tocSection.userid;
                    if (userid != null) {
                        // The cast requires the header to live in a FlipboardActivity context; any
                        // other context throws ClassCastException.
                        NavigationHelper.openLikes((FlipboardActivity) this.headerView.getContext(), userid, "profile");
                    }
                }
                return;
            default:
                return;
        }
    }
}
