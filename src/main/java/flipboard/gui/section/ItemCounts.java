/*
 * A plain holder for a width, a height, and row and column counts.
 */
package flipboard.gui.section;

final class ItemCounts {
    public int width;
    public int height;
    public int rowCount;
    public int columnCount;

    ItemCounts() {
    }
}
