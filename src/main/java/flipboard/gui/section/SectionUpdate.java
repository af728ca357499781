/*
 * Holds the id and the key of an updated section so they can be sent as a stream event, and its
 * state is always null.
 */
package flipboard.gui.section;

import flipboard.toolbox.rx.HasState;

public final class SectionUpdate implements HasState<Enum> {
    String sectionId;
    String itemId;

    public SectionUpdate(String str, String str2) {
        this.sectionId = str;
        this.itemId = str2;
    }

    @Override // flipboard.toolbox.rx.HasState
    public final Enum getState() {
        return null;
    }
}
