package flipboard.widget;

import flipboard.model.FeedItem;
import flipboard.model.Image;

import rx.Observable;

/**
 * One cover story offered to the home-screen widgets. An album shows its first child's image;
 * an item that someone referred to shows the referrer (its primary item) with their avatar.
 */
final class WidgetItem extends WidgetItemInfo {
    final FeedItem feedItem;
    final Image image;

    WidgetItem(FeedItem feedItem) {
        this.feedItem = feedItem;
        FeedItem shown = feedItem;
        item = shown;
        if (feedItem.getPrimaryItem() != feedItem) {
            sharedItem = feedItem.getPrimaryItem();
        }
        if (shown.isAlbum() && shown.items != null && !shown.items.isEmpty()) {
            image = shown.items.get(0).getImage();
        } else {
            image = shown.getImage();
        }
        imageUrl = image != null ? image.getLargestAvailableUrl() : null;
        if (sharedItem != null && sharedItem.authorImage != null) {
            avatarUrl = sharedItem.authorImage.getSmallestAvailableUrl();
        }
    }

    /** The item, ready to be drawn into a widget. */
    final Observable<WidgetItem> load() {
        return Observable.just(this);
    }
}
