/*
 * One-method callback receiving a FeedSectionLink and a boolean flag.
 */
package flipboard.gui;

import flipboard.model.FeedSectionLink;

public interface ShowLessRowClickListener {
    void onRowToggled(FeedSectionLink link, boolean viewLinkVisibility);
}
