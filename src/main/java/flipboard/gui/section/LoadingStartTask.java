/*
 * Runnable that puts the page's NoContentView into its loading state when run, the counterpart of
 * LoadingStopTask.
 */
package flipboard.gui.section;

final class LoadingStartTask implements Runnable {
    final LoadingPageView page;

    LoadingStartTask(LoadingPageView loadingPageView) {
        this.page = loadingPageView;
    }

    public final void run() {
        this.page.noContentView.setLoading(true);
    }
}
