package flipboard.service;

import flipboard.model.Commentary;
import flipboard.model.FLObject;

/**
 * The answer to removing a contributor: on success the contributor's entry leaves the section.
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
        if (section.comments != null) {
            section.comments.remove(comment);
        }
        if (callback != null) {
            callback.notifySuccess(result);
        }
    }

    @Override
    public final void notifyFailure(String reason) {
        if (callback != null) {
            callback.notifyFailure(reason);
        }
    }
}
