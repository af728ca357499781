package flipboard.gui.firstrun;

import flipboard.model.Magazine;
import flipboard.model.TopicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds information about magazines in a particular Topic, used to back a {@link flipboard.gui.firstrun.TopicPickerMagazineRow}.
 */
public final class MagazineRowItem implements PickerItem {
    public boolean hidden;
    public boolean hideContent;
    public String headerText;
    public String topicId;
    /**
     * Horizontal scroll position of the row, restored when the row is bound again.
     */
    int scrollX;
    /**
     * Used when fetching a page so that we can be sure not to kick off multiple concurrent requests for the same row
     * and it can show a progress spinner.
     */
    boolean requestPending;
    /**
     * Used when fetching a page so that we know whether the row was ever populated (even if it was hidden).
     */
    boolean fetched;
    public List<Magazine> magazines = new ArrayList<Magazine>();
    /**
     * Number of magazines currently selected in this row.
     */
    int selectedCount = 0;

    @Override
    public int getType() {
        return TYPE_MAGAZINES;
    }

    @Override
    public boolean accepts(TopicInfo topic) {
        return false;
    }
}
