/*
 * Takes a Section and resets it unless isCoverStories returns true, so cover stories sections keep
 * their state.
 */
package flipboard.service;

import rx.functions.Action1;

public final class ResetNonCoverSectionCallback implements Action1<Object> {
    final User user;
    public ResetNonCoverSectionCallback(User user) {
        this.user = user;
    }

    @Override
    public final void call(Object obj) {
        Section section = (Section) obj;
        if (!section.isCoverStories()) {
            section.reset();
        }
    }
}
