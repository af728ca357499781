package flipboard.gui;

final class CommentsView$1 implements rx.b.b_2 {
    final CommentsView view;

    CommentsView$1(CommentsView view) {
        this.view = view;
    }

    public final void call(Object obj) {
        if (!((Boolean) obj).booleanValue()) {
            this.view.loadingIndicator.setVisibility(8);
        }
    }
}
