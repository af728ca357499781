/*
 * Runnable that DetailActivityClosure10 posts to the main thread so the activity inserts an ad
 * page once an ad has arrived.
 */
package flipboard.activities;

final class DetailActivity$10$1 implements Runnable {
    final DetailActivityClosure10 parent;

    DetailActivity$10$1(DetailActivityClosure10 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        this.parent.activity.insertAdPage();
    }
}
