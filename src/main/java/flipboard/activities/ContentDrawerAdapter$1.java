/*
 * Scrolls the categories list to the selected row, but only when that row lies outside the visible
 * range.
 */
package flipboard.activities;

final class ContentDrawerAdapter$1 implements Runnable {
    final ContentDrawerAdapter adapter;

    ContentDrawerAdapter$1(ContentDrawerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        // The visible range is inclusive: a selected position of 7 with rows 3 to 7 on screen
        // causes no jump.
        if (this.adapter.activity.categoriesAdapter.selectedPosition < this.adapter.activity.categoriesList.getFirstVisiblePosition() || this.adapter.activity.categoriesAdapter.selectedPosition > this.adapter.activity.categoriesList.getLastVisiblePosition()) {
            this.adapter.activity.categoriesList.setSelection(this.adapter.activity.categoriesAdapter.selectedPosition);
        }
    }
}
