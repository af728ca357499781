package flipboard.service;

import rx.functions.Action1;

/**
 * Writes the section's changed meta once the META_MODIFIED messages have settled.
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
