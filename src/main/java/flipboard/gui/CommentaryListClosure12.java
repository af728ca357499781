/*
 * Shows a popup menu when the view carrying this listener is clicked. The menu's items and
 * listener must already be set up before the first click.
 */
package flipboard.gui;

import android.view.View;
import android.widget.PopupMenu;

final class CommentaryListClosure12 implements View.OnClickListener {
    final PopupMenu popupMenu;
    final CommentaryList commentaryList;

    CommentaryListClosure12(CommentaryList commentaryList, PopupMenu popupMenu) {
        this.commentaryList = commentaryList;
        this.popupMenu = popupMenu;
    }

    @Override
    public final void onClick(View view) {
        this.popupMenu.show();
    }
}
