/*
 * Wraps the caller's callback for a remove-contributor request. On success it updates the section
 * and notifies its observers before the caller hears of it; a failure is passed straight on.
 */
package flipboard.service;

import flipboard.model.Commentary;
import flipboard.model.FLObject;

/**
 * Once the server has removed a contributor, takes them off the section's contributors before
 * passing the result on.
 */
final class SectionClosure8 implements FlapCallback<FLObject> {
    final Section section;
    final Commentary comment;
    final FlapCallback<FLObject> callback;

    SectionClosure8(Section section, Commentary comment, FlapCallback<FLObject> callback) {
        this.section = section;
        this.comment = comment;
        this.callback = callback;
    }

    @Override
    public final void notifySuccess(FLObject result) {
        // With no contributor list loaded nothing is removed, but the event is still sent.
        if (section.comments != null) {
            // Only the first entry equal to comment is removed.
            section.comments.remove(comment);
        }
        section.sectionMessages.emit(new SectionMessageEvent(Section.SectionMessage.CONTRIBUTORS_UPDATED, section));
        callback.notifySuccess(result);
    }

    @Override
    public final void notifyFailure(String reason) {
        callback.notifyFailure(reason);
    }
}
