package flipboard.gui.section;

import flipboard.toolbox.rx.HasState;

/**
 * Base for user bus messages; reason is passed through to flagItem when items are hidden or muted.
 */
public abstract class SectionFragment$UserBusMessage implements HasState {
    public final int reason;
    public SectionFragment$UserBusMessage$Type type;

    @Override
    public final Enum getState() {
        return this.type;
    }

    public SectionFragment$UserBusMessage(int reason) {
        this.reason = reason;
        // Defaults to SOURCE_MUTED; subclasses that mean something else must overwrite type.
        this.type = SectionFragment$UserBusMessage$Type.SOURCE_MUTED;
    }
}
