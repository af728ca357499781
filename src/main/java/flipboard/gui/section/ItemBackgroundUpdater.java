/*
 * Action that shows or hides an image on a page item and, when the image is shown, picks the
 * item's background selector.
 */
package flipboard.gui.section;

import android.view.View;
import android.widget.ImageView;

import flipboard.app.R;
import rx.functions.Action1;

final class ItemBackgroundUpdater implements Action1 {
    final ImageView imageView;
    final View itemView;
    final SectionPageView page;

    ItemBackgroundUpdater(SectionPageView sectionPageView, ImageView imageView, View view) {
        this.page = sectionPageView;
        this.imageView = imageView;
        this.itemView = view;
    }

    @Override
    public final void call(Object obj) {
        Boolean showImage = (Boolean) obj;
        this.imageView.setVisibility(showImage.booleanValue() ? View.VISIBLE : View.GONE);
        if (showImage.booleanValue()) {
            // The choice between the white and grey selectors follows the header toolbar's isInverted()
            // result. When the image is hidden, the background is not changed.
            this.itemView.setBackgroundResource(this.page.headerView.getToolbar().isInverted() ? R.drawable.rich_item_white_selector : R.drawable.rich_item_grey_selector);
        }
    }
}
