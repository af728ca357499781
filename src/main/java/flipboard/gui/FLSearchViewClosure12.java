/*
 * When run, smoothly scrolls the result list over 250 milliseconds so that the row at
 * scrollThreshold sits at the top.
 */
package flipboard.gui;

final class FLSearchViewClosure12 implements Runnable {
    final FLSearchView searchView;

    FLSearchViewClosure12(FLSearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void run() {
        this.searchView.resultList.smoothScrollToPositionFromTop(this.searchView.scrollThreshold, 0, 250);
    }
}
