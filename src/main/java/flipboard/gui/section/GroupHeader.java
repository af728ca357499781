/*
 * Holds franchise header data for a page group: the parent item, title, ids and link title. index
 * and total stay -1 until buildGroups assigns them.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

public final class GroupHeader {
    final FeedItem parentItem;
    String title;
    public String franchiseId;

    public int index;
    public int total;
    String remoteId;
    public String linkTitle;

    public GroupHeader(FeedItem fi) {
        this.parentItem = fi;
        this.index = -1;
        this.total = -1;
    }
}
