/*
 * Handles the toolbar's back arrow: it dismisses the fragment when shown as a dialog, and
 * otherwise asks the hosting activity to navigate up, doing nothing if the fragment has no
 * activity.
 */
package flipboard.activities;

import android.view.View;

final class SocialCardFragment$NavigationClickListener implements View.OnClickListener {
    final SocialCardFragment fragment;

    SocialCardFragment$NavigationClickListener(SocialCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        if (fragment.isDialog) {
            fragment.dismiss();
        } else {
            FlipboardActivity activity = (FlipboardActivity) fragment.getActivity();
            if (activity != null) {
                activity.navigateUp();
            }
        }
    }
}
