package flipboard.service;

import rx.functions.Action1;

/**
 * Saves the section once its meta data has stopped changing (the caller debounces the events).
 */
final class SectionClosure implements Action1<SectionMessageEvent> {
    final Section section;

    SectionClosure(Section section) {
        this.section = section;
    }

    @Override
    public final void call(SectionMessageEvent event) {
        section.save();
    }
}
