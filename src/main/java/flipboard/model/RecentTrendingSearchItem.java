/*
 * Holds one text row of recent or trending searches, optionally marked as a header.
 */
package flipboard.model;

public class RecentTrendingSearchItem {
    public String itemText;
    public boolean isHeaderTitle = false;
}
