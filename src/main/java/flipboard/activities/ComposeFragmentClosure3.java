/*
 * Shows a failure toast saying the URL could not be shortened, whatever value it is called with.
 * Nothing is shown once the fragment has no activity.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.ProgressToast;

import rx.functions.Action1;

final class ComposeFragmentClosure3 implements Action1 {
    final ComposeFragment fragment;

    ComposeFragmentClosure3(ComposeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Object obj) {
        FlipboardActivity activity = (FlipboardActivity) this.fragment.getActivity();
        if (activity != null) {
            ProgressToast.showFailure(activity, activity.getString(R.string.compose_url_shorten_error));
        }
    }
}
