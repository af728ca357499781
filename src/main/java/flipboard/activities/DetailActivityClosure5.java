/*
 * Toolbar menu handler that saves the detail image. For the save-image item it wraps
 * detailImageUrl in a synthetic FeedItem, as both the source URL and the large image URL, and
 * passes it to ImageSaver with the current section. Any other item returns false, so the click is
 * not handled here.
 */
package flipboard.activities;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.util.ImageSaver;

final class DetailActivityClosure5 implements Toolbar.OnMenuItemClickListener {
    final DetailActivity activity;

    DetailActivityClosure5(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() != R.id.menu_save_image) {
            return false;
        }
        FeedItem feedItem = new FeedItem("synthetic-client-unknown-item-type");
        feedItem.image = new Image();
        feedItem.image.largeURL = this.activity.detailImageUrl;
        feedItem.sourceURL = this.activity.detailImageUrl;
        feedItem.image.largeURL = this.activity.detailImageUrl;
        ImageSaver.saveImage(this.activity, feedItem, this.activity.section);
        return true;
    }
}
