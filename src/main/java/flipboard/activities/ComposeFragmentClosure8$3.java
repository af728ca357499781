/*
 * Dismisses the dialog tagged "uploading", if one is present. getFragmentManager() must not be
 * null when this runs.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

final class ComposeFragmentClosure8$3 implements Runnable {
    final ComposeFragmentClosure8 handler;

    ComposeFragmentClosure8$3(ComposeFragmentClosure8 handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        DialogFragment fragment = (DialogFragment) this.handler.fragment.getFragmentManager().findFragmentByTag("uploading");
        if (fragment != null) {
            fragment.dismiss();
        }
    }
}
