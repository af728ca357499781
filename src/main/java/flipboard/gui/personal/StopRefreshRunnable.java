/*
 * Turns off the grid fragment's pull-to-refresh spinner; it is posted to the main thread because
 * it touches a view.
 */
package flipboard.gui.personal;

final class StopRefreshRunnable implements Runnable {
    final TocGridFragment fragment;

    StopRefreshRunnable(TocGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.swipeRefresh.setRefreshing(false);
    }
}
