/*
 * Holds the id and the key of an updated section so they can be sent as a stream event, and its
 * state is always null.
 */
package flipboard.gui.section;

import flipboard.toolbox.rx.HasState;

public final class SectionUpdate implements HasState<Enum> {
    String sectionId;
    String itemId;

    public SectionUpdate(String sectionId, String itemId) {
        this.sectionId = sectionId;
        this.itemId = itemId;
    }

    @Override // flipboard.toolbox.rx.HasState
    public final Enum getState() {
        return null;
    }
}
