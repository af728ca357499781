/*
 * Runnable that DetailActivityClosure19 posts after a 50 ms delay to ask the section to load
 * another page of items.
 */
package flipboard.activities;

final class DetailActivity$19$2 implements Runnable {
    final DetailActivityClosure19 parent;

    DetailActivity$19$2(DetailActivityClosure19 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        this.parent.activity.section.loadPageWithKey(true, null, null);
    }
}
