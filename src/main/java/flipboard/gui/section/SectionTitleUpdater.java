/*
 * Observer on sections that keeps a page's title view in step with the title of its section.
 */
package flipboard.gui.section;

import flipboard.gui.TextHost;
import flipboard.service.Section;
import flipboard.toolbox.Observer;

final class SectionTitleUpdater implements Observer {
    final SectionPageView page;
    final TextHost titleView;

    SectionTitleUpdater(SectionPageView sectionPageView, TextHost textHost) {
        this.page = sectionPageView;
        this.titleView = textHost;
    }

    @Override
    public final void onNotify(Object sender, Object message, Object data) {
        Section section = (Section) sender;
        boolean ended = ((Section.Message) message) == Section.Message.END_UPDATE;
        boolean sameSection = section.tocSection.remoteid != null && section.tocSection.remoteid.equals(this.page.section.tocSection.remoteid);
        String title = section.getTitle();
        boolean unchanged = title == null || title.equals(this.titleView.getText());
        // The title is set only when all of these hold: the update has ended, the notifying
        // section has the same remote id as the page's section, and its title is non-null and
        // differs from the shown text. The change is posted to the main thread through a
        // TitleSetter.
        if (ended && sameSection && !unchanged) {
            this.page.flipboardManager.runOnMainThread(new TitleSetter(this, title));
        }
    }
}
