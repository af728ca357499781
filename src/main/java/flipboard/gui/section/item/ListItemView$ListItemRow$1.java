/*
 * Runnable that the row's commentary observer posts to the main thread, so the captured row
 * rebuilds its subtitle text there.
 */
package flipboard.gui.section.item;

/**
 * Refreshes the subtitle of a row.
 */
final class ListItemView$ListItemRow$1
        implements Runnable
{
    final ListItemView.ListItemRow row;

    ListItemView$ListItemRow$1(ListItemView.ListItemRow listItemRow)
    {
        row = listItemRow;
    }

    @Override
    public final void run()
    {
        row.updateSubtitle();
    }
}
