/*
 * Main-thread step after an item is removed from a magazine: it posts an ItemHiddenMessage for the
 * item, with the removed-text string, on the current user's message bus.
 */
package flipboard.util;

import flipboard.app.R;
import flipboard.gui.section.ItemHiddenMessage;
import flipboard.service.FlipboardManager;

final class SocialHelper$11$1 implements Runnable {
    final SocialHelper$11 callback;

    SocialHelper$11$1(SocialHelper$11 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        FlipboardManager.instance.currentUser.userBusMessages.emit(new ItemHiddenMessage(this.callback.item, R.string.hidden_item_text_removed));
    }
}
