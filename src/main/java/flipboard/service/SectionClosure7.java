package flipboard.service;

import flipboard.model.flapresponse.ContributorsResponse;
import flipboard.toolbox.rx.SimpleSubscriber;

/**
 * Keeps the magazine's contributors on the section and tells its observers.
 */
public final class SectionClosure7 extends SimpleSubscriber<ContributorsResponse> {
    final Section section;

    public SectionClosure7(Section section) {
        this.section = section;
    }

    @Override
    public final void onNext(ContributorsResponse response) {
        if (response.success && response.items != null) {
            section.comments = response.items;
            section.sectionMessages.emit(new SectionMessageEvent(Section.SectionMessage.CONTRIBUTORS_UPDATED, section));
        }
    }
}
