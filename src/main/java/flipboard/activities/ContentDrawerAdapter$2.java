/*
 * Scrolls the sections list back to its first row when it runs.
 */
package flipboard.activities;

final class ContentDrawerAdapter$2 implements Runnable {
    final ContentDrawerAdapter adapter;

    ContentDrawerAdapter$2(ContentDrawerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        this.adapter.activity.sectionsList.setSelection(0);
    }
}
