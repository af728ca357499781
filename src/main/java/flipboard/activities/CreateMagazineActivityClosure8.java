package flipboard.activities;

import android.util.Pair;

import rx.functions.Action1;

/**
 * With the magazine's invite link (and its page URL), copies the link or sends the invite e-mail.
 */
final class CreateMagazineActivityClosure8 implements Action1<Pair<String, String>> {
    final CreateMagazineActivity activity;
    final boolean copyLinkMode;

    CreateMagazineActivityClosure8(CreateMagazineActivity activity, boolean copyLinkMode) {
        this.activity = activity;
        this.copyLinkMode = copyLinkMode;
    }

    @Override
    public final void call(Pair<String, String> links) {
        CreateMagazineActivity.inviteContributors(activity, copyLinkMode, links.first, links.second);
    }
}
