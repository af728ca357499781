/*
 * Callback for a flag request sent to the service. It only logs the outcome with the list item's
 * id, at info level on success and warn level on failure, and changes no view state.
 */
package flipboard.gui;

import flipboard.service.FlapCallback;
import flipboard.util.Log;

final class CommentaryListClosure2 implements FlapCallback {
    final CommentaryList commentaryList;

    CommentaryListClosure2(CommentaryList commentaryList) {
        this.commentaryList = commentaryList;
    }

    @Override
    public final void notifySuccess(Object result) {
        Log.main.info("successfully flagged item %s ", this.commentaryList.item.id);
    }

    @Override
    public final void notifyFailure(String message) {
        Log.main.warn("failed to flag %s ", this.commentaryList.item.id);
    }
}
