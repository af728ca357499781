package flipboard.activities;

final class DetailActivity$19$4 implements Runnable {
    final DetailActivityClosure19 parent;
    final Object data;

    DetailActivity$19$4(DetailActivityClosure19 parent, Object obj) {
        this.parent = parent;
        this.data = obj;
    }

    @Override
    public final void run() {
        boolean start = Boolean.TRUE.equals(this.data);
        if (this.parent.activity.noContentView != null && start) {
            this.parent.activity.noContentView.showLoadingIndicator();
        }
    }
}
