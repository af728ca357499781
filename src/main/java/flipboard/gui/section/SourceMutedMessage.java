/*
 * Bus message of type SOURCE_MUTED, built with the text resource for removed items.
 */
package flipboard.gui.section;

import flipboard.app.R;

public final class SourceMutedMessage extends SectionFragment.UserBusMessage {
    public SourceMutedMessage() {
        super(R.string.hidden_item_text_removed);
        this.type = SectionFragment.UserBusMessage.Type.SOURCE_MUTED;
    }
}
