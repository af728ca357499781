/*
 * Main-thread failure path of the section-list load: it hides the spinner and sets the no-items
 * text, leaving the page empty.
 */
package flipboard.activities;

import android.view.View;

import flipboard.app.R;

final class ChooseAccountActivity$2$2 implements Runnable {
    final ChooseAccountActivity$2 callback;

    ChooseAccountActivity$2$2(ChooseAccountActivity$2 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.emptyView.setVisibility(View.GONE);
        callback.emptyText.setText(callback.activity.getResources().getString(R.string.no_items));
    }
}
