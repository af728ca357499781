/*
 * Posted with a delay once a drag ends, so the grid fragment's delete button becomes invisible
 * after its slide-out animation has run.
 */
package flipboard.gui.personal;

import android.view.View;

final class HideDeleteRunnable implements Runnable {
    final TocGridAdapter adapter;

    HideDeleteRunnable(TocGridAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        // Hide delete button
        adapter.fragment.deleteButton.setVisibility(View.INVISIBLE);
    }
}
