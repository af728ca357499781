/*
 * Keeps TocGridFragment's visible range current as the grid scrolls. It triggers a non-immediate
 * refresh of nearby sections when scrolling stops and when items first become visible.
 */
package flipboard.gui.personal;

import android.widget.AbsListView;

final class TocGridScrollListener implements AbsListView.OnScrollListener {
    final TocGridFragment fragment;

    TocGridScrollListener(TocGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            fragment.refreshSections(false);
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastVisibleItemCount = fragment.visibleItemCount;
        fragment.firstVisibleItem = firstVisibleItem;
        fragment.visibleItemCount = visibleItemCount;

        // The stored count is 0 until the grid first lays out items, so this fires when the count
        // goes from 0 to a positive number.
        if (lastVisibleItemCount == 0 && visibleItemCount > 0) {   // On first load
            fragment.refreshSections(false);
        }
    }
}
