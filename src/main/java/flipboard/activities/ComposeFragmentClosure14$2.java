/*
 * Reports on the main thread that reserving a URL failed. The busy indicator is hidden when the
 * view still exists, and an error dialog with an OK button is shown.
 */
package flipboard.activities;

import android.support.v4.app.FragmentManager;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.dialog.SimpleDialogFragment;

final class ComposeFragmentClosure14$2 implements Runnable {
    final ComposeFragmentClosure14 callback;

    ComposeFragmentClosure14$2(ComposeFragmentClosure14 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        View view = this.callback.fragment.getView();
        if (view != null) {
            view.findViewById(R.id.compose_link_busy).setVisibility(View.GONE);
        }
        SimpleDialogFragment simpleDialogFragment = new SimpleDialogFragment();
        simpleDialogFragment.setTitle(R.string.compose_url_err_title);
        simpleDialogFragment.setMessage(R.string.compose_url_err_msg);
        simpleDialogFragment.setNegativeText(R.string.ok_button);
        FragmentManager manager = this.callback.fragment.getFragmentManager();
        // getFragmentManager() is null once the fragment is detached, and then no dialog is shown.
        if (manager != null) {
            simpleDialogFragment.show(manager, "error");
        }
    }
}
