/*
 * Reacts to a SectionUpdate by drawing the page that holds the updated item into
 * DetailActivity.backgroundBitmap, a shared static bitmap sized to the flip view. Updates for
 * other sections are ignored. If there is no flip view, or no page at the item's index, the bitmap
 * is set to null instead.
 */
package flipboard.gui.section;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import flipboard.activities.DetailActivity;
import flipboard.app.flipping.FlipTarget;
import rx.functions.Action1;

final class SectionFragment$6 implements Action1 {
    final SectionFragment fragment;

    SectionFragment$6(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void call(Object obj) {
        SectionUpdate sectionUpdate = (SectionUpdate) obj;
        if (sectionUpdate.sectionId != null && sectionUpdate.sectionId.equals(this.fragment.section.tocSection.remoteid)) {
            SectionFragment sectionFragment = this.fragment;
            FlipTarget flipTarget = sectionFragment.flipView;
            if (flipTarget == null) {
                DetailActivity.backgroundBitmap = null;
                return;
            }
            int indexOfItem = sectionFragment.indexOfItem(sectionUpdate.itemId);
            // The bitmap is created once, in RGB_565, and reused by later updates. It is only made
            // after the flip view has a nonzero width and height.
            if (DetailActivity.backgroundBitmap == null && sectionFragment.flipView.getWidth() > 0 && sectionFragment.flipView.getHeight() > 0) {
                DetailActivity.backgroundBitmap = Bitmap.createBitmap(sectionFragment.flipView.getWidth(), sectionFragment.flipView.getHeight(), Bitmap.Config.RGB_565);
            }
            // A null bitmap here means the view had no size yet, so nothing is drawn.
            if (DetailActivity.backgroundBitmap != null) {
                Canvas canvas = new Canvas(DetailActivity.backgroundBitmap);
                // indexOfItem picks the flippable child to draw. If there is no child at that
                // index, the old bitmap is dropped rather than left showing another page.
                View pageView = flipTarget.getFlippableChildAt(indexOfItem);
                if (pageView != null) {
                    pageView.draw(canvas);
                } else {
                    DetailActivity.backgroundBitmap = null;
                }
            }
        }
    }
}
