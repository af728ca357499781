/*
 * Removes a section from user.sections, detaches the user's section listener and, when tracked is
 * set, submits a section unsubscribe usage event. Only user.sections is searched, so a section
 * held in sectionsBackup is reported as not found.
 */
package flipboard.service;

import flipboard.toolbox.usage.UsageEvent;

final class User$36 implements Finishable {
    final String navFrom;
    final Section section;
    final boolean tracked;
    final User user;

    User$36(User user, Section section, boolean flag, String navFrom) {
        super();
        this.user = user;
        this.section = section;
        this.tracked = flag;
        this.navFrom = navFrom;
    }

    @Override
    final public boolean isFinished() {
        int i = this.user.sections.indexOf(this.section);
        // A missing section only logs a warning with its remote id and returns false, with no
        // listener change and no event.
        if (i < 0) {
            String[] args = new String[1];
            args[0] = this.section.tocSection.remoteid;
            User.log.warn("failed to find section for deleting: %s", (Object[]) args);
            return false;
        }
        this.user.sections.remove(i);
        // Matches the addListener done when sections are loaded, so the removed section no longer
        // reaches the user's listener.
        this.section.removeObserver(this.user.sectionListener);
        User.log.debug("removed section: %s", this.section);
        if (this.tracked) {
            UsageEvent.EventAction action = UsageEvent.EventAction.unsubscribe;
            UsageEvent.EventCategory category = UsageEvent.EventCategory.section;
            UsageEvent event = UsageEvent.create(action, category);
            event.set(UsageEvent.CommonEventData.section_id, this.section.tocSection.remoteid);
            event.set(UsageEvent.CommonEventData.partner_id, this.section.meta.partnerId);
            event.set(UsageEvent.CommonEventData.nav_from, this.navFrom);
            event.set(UsageEvent.CommonEventData.type, this.section.tocSection.feedType);
            // ad_id is set only for a positive page index; subtitle and headline always fill
            // ad_type and referring_section_id.
            if (this.section.pageIndex > 0) {
                event.set(UsageEvent.CommonEventData.ad_id, Integer.valueOf(this.section.pageIndex));
            }
            event.set(UsageEvent.CommonEventData.ad_type, this.section.subtitle);
            event.set(UsageEvent.CommonEventData.referring_section_id, this.section.headline);
            event.submit();
        }
        return true;
    }
}
