/*
 * Section observer that waits for the item the activity was opened for. On END_UPDATE it stops
 * observing and looks the item up; when the item is found it posts DetailActivity$19$1 to build
 * the view. When it is not found it retries by loading more pages, up to a limit, and otherwise
 * shows the no-content state. IN_PROGRESS updates may show the loading indicator.
 */
package flipboard.activities;

import flipboard.service.FeedItemHelper;
import flipboard.service.Section;
import flipboard.toolbox.Observer;
import flipboard.util.Log;

final class DetailActivityClosure19 implements Observer {
    /**
     * Counts END_UPDATE notifications across retries; once it reaches 40, no further load is
     * tried.
     */
    int updateCount;
    final DetailActivity activity;

    DetailActivityClosure19(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNotify(Object target, Object arg, Object data) {
        switch ((Section.Message) arg) {
            case END_UPDATE:
                this.updateCount++;
                // Removed before any decision is made; only the retry path adds it back, so it
                // stays registered only while a retry load is pending.
                this.activity.section.removeObserver(this);
                this.activity.sectionFetchNew = false;
                if (this.activity.section.hasItems()) {
                    this.activity.currentItem = this.activity.section.findItem(this.activity.currentItemId);
                    // The found item is passed through FeedItemHelper.unwrapActivityItem before
                    // use; a null result takes the retry path below.
                    this.activity.currentItem = FeedItemHelper.unwrapActivityItem(this.activity.currentItem);
                    if (this.activity.currentItem != null) {
                        this.activity.currentItem2 = this.activity.currentItem;
                        if (!this.activity.isFinishing()) {
                            this.activity.manager.runOnMainThread(new DetailActivity$19$1(this));
                        } else {
                            // A finishing activity stops here without building the view or
                            // retrying.
                            return;
                        }
                    }
                } else {
                    Log.main.warning("Section has no items in detailview");
                }
                if (this.activity.currentItem == null) {
                    // Retry a limited number of times while the section still has items to page through
                    if (!this.activity.section.hasItems() || this.updateCount >= 40 || this.activity.section.isFromItem()) {
                        Log.main.warning("DetailView is null after section load, showing no-content view instead");
                        if (!this.activity.isFinishing()) {
                            this.activity.manager.runOnMainThread(new DetailActivity$19$3(this));
                            return;
                        }
                        return;
                    }
                    // Retry: flag a fetch of new items, register again, and after 50 ms ask the
                    // section for another page. The 40th update without the item goes to the
                    // no-content branch instead.
                    this.activity.sectionFetchNew = true;
                    this.activity.section.addObserver(this);
                    this.activity.manager.postToHandlerDelayed(50, new DetailActivity$19$2(this));
                    return;
                }
                return;
            case IN_PROGRESS:
                // The update's data decides whether DetailActivity$19$4 shows the loading
                // indicator.
                this.activity.manager.runOnMainThread(new DetailActivity$19$4(this, data));
                return;
            default:
                return;
        }
    }
}
