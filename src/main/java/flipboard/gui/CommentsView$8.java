package flipboard.gui;

import flipboard.model.FeedItem;

final class CommentsView$8 implements rx.b.f {
    final CommentsView view;

    CommentsView$8(CommentsView view) {
        this.view = view;
    }

    public final Object call(Object obj) {
        return rx.a_2.a(((FeedItem) obj).commentary.commentary);
    }
}
