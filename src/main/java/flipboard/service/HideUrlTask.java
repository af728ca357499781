/*
 * Records a URL as hidden in the user's state. Only when that succeeds does it emit an
 * ItemHiddenMessage for the item, with the marked-inappropriate text.
 */
package flipboard.service;

import flipboard.app.R;
import flipboard.gui.section.ItemHiddenMessage;
import flipboard.model.FeedItem;

final class HideUrlTask implements Finishable {
    final User user;
    final String url;
    final FeedItem item;
    HideUrlTask(User user, String url, FeedItem item) {
        this.user = user;
        this.url = url;
        this.item = item;
    }

    @Override
    public final boolean isFinished() {
        boolean didSucceed = false;
        // A missing user state, or a false result from addHiddenURL, returns false and emits
        // nothing.
        if ((user.userState != null) && user.userState.addHiddenURL(url)) {
            didSucceed = true;
        }
        if (didSucceed) {
            user.userBusMessages.emit(new ItemHiddenMessage(item, R.string.hidden_item_text_marked_inappropriate));
        }
        return didSucceed;
    }
}
