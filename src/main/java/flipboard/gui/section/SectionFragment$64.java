/*
 * Decides how to handle an invite for the current user, but only when the fragment's activity is
 * present and resumed. A user with no id is sent to first launch with a flag to show the invite
 * dialog, and this activity is finished. A user whom isFlipboardAccountMissing flags gets a dialog
 * offering to create an account, with SectionFragment$64$1 as its listener, shown through
 * SectionFragment$64$2 on the main thread. Any other user gets a confirmation dialog whose
 * listener, SectionFragment$64$3, accepts the invite.
 */
package flipboard.gui.section;

import android.content.Intent;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.model.Invite;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.util.NavigationHelper;

final class SectionFragment$64 implements Runnable {
    final Invite invite;
    final SectionFragment fragment;

    SectionFragment$64(SectionFragment sectionFragment, Invite invite) {
        this.fragment = sectionFragment;
        this.invite = invite;
    }

    @Override
    public final void run() {
        Intent firstLaunchIntent;
        FlipboardActivity activity = SectionFragment.activityOf(this.fragment);
        // If the activity is gone or not resumed, the invite is dropped with no action.
        if (activity != null && activity.resumed) {
            User user = this.fragment.flipboardManager.currentUser;
            if (!user.hasUserId()) {
                // The first-launch smartlink message preference is switched off before
                // redirecting. REORDER_TO_FRONT brings an existing first-launch activity forward
                // instead of stacking a new one.
                FlipboardManager.instance.preferences.edit().putBoolean("show_firstlaunch_smartlink_message", false).apply();
                firstLaunchIntent = NavigationHelper.firstLaunchIntent(activity);
                firstLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                firstLaunchIntent.putExtra("extra_show_invite_dialog", true);
                activity.startActivity(firstLaunchIntent);
                activity.finish();
            } else if (user.isFlipboardAccountMissing()) {
                SimpleDialogFragment simpleDialogFragment = new SimpleDialogFragment();
                simpleDialogFragment.setTitle(R.string.accept_invite_flipboard_account_required_alert_title);
                // The message fills the invite's title into the required-account format string.
                simpleDialogFragment.message = Format.format(activity.getString(R.string.first_launch_required_to_accept_invite_message), this.invite.title);
                simpleDialogFragment.setPositiveText(R.string.fl_account_create_button_title);
                simpleDialogFragment.setNeutralText(R.string.cancel_button);
                simpleDialogFragment.listener = new SectionFragment$64$1(this, activity);
                this.fragment.flipboardManager.runOnMainThread(new SectionFragment$64$2(this, simpleDialogFragment, activity));
            } else {
                SimpleDialogFragment simpleDialogFragment = new SimpleDialogFragment();
                // The title is formatted from the invite's author display name and title, and
                // showIfActive shows the dialog under the accept_invite tag.
                simpleDialogFragment.title = Format.format(this.fragment.getString(R.string.confirm_accept_invite_prompt_title_format), this.invite.authorDisplayName, this.invite.title);
                simpleDialogFragment.setPositiveText(R.string.accept_button);
                simpleDialogFragment.setNeutralText(R.string.cancel_button);
                simpleDialogFragment.listener = new SectionFragment$64$3(this, activity);
                simpleDialogFragment.showIfActive(activity, "accept_invite");
            }
        }
    }
}
