/*
 * Posted after a section refresh starts. If the fragment's pull-to-refresh spinner is still
 * showing, it queues a stop request on the main thread.
 */
package flipboard.gui.personal;

import flipboard.service.FlipboardManager;

final class DelayedRefreshRunnable implements Runnable {
    final TocGridFragment fragment;

    DelayedRefreshRunnable(TocGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.swipeRefresh.isRefreshing()) {
            FlipboardManager.instance.runOnMainThread(new StopRefreshRunnable(fragment));
        }
    }
}
