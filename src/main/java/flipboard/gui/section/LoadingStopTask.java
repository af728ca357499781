/*
 * Runnable posted by LoadingPageView.hideLoading that clears the loading state of the page's
 * NoContentView.
 */
package flipboard.gui.section;

final class LoadingStopTask implements Runnable {
    final LoadingPageView page;

    LoadingStopTask(LoadingPageView loadingPageView) {
        this.page = loadingPageView;
    }

    public final void run() {
        this.page.noContentView.setLoading(false);
    }
}
