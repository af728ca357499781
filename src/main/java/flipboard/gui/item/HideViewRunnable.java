/*
 * Last step of HideLoadingIndicatorTask: it takes the faded indicator out of layout by setting it
 * GONE.
 */
package flipboard.gui.item;

import android.view.View;

final class HideViewRunnable implements Runnable {

    final HideLoadingIndicatorTask task;

    @Override
    public final void run() {
        task.indicator.setVisibility(View.GONE);
    }

    HideViewRunnable(HideLoadingIndicatorTask task) {
        this.task = task;
    }
}
