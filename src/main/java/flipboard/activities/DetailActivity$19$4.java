/*
 * Runnable that shows the no-content view's loading indicator when an IN_PROGRESS update carries
 * Boolean.TRUE.
 */
package flipboard.activities;

final class DetailActivity$19$4 implements Runnable {
    final DetailActivityClosure19 parent;
    final Object data;

    DetailActivity$19$4(DetailActivityClosure19 parent, Object data) {
        this.parent = parent;
        this.data = data;
    }

    @Override
    public final void run() {
        // Boolean.TRUE.equals treats null or any non-Boolean data as false, which leaves the view
        // unchanged.
        boolean start = Boolean.TRUE.equals(this.data);
        if (this.parent.activity.noContentView != null && start) {
            this.parent.activity.noContentView.showLoadingIndicator();
        }
    }
}
