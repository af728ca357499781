/*
 * Handles a choice from the layout sub-menu that SectionFragment$53 opens for a post item on a
 * phone. Ids 0 to 4 force one of the fixed PostItemView layouts, and id 5 resets the item so it
 * lays itself out again. It reaches the post view through the parent listener's itemView and acts
 * only when that view's layout controller is a PostItemPhone.
 */
package flipboard.gui.section;

import android.view.MenuItem;
import android.view.View;

import com.flipboard.bottomsheet.commons.MenuSheetView;

import flipboard.gui.section.item.PostItemController;
import flipboard.gui.section.item.PostItemPhone;
import flipboard.gui.section.item.PostItemView;

final class SectionFragment$53$2 implements MenuSheetView.OnMenuItemClickListener {
    final SectionFragment$53 parent;

    SectionFragment$53$2(SectionFragment$53 parent) {
        this.parent = parent;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // The cast assumes the parent's itemView is a PostItemView; SectionFragment$53 only builds
        // this menu after checking that.
        PostItemController itemLayout = ((PostItemView) this.parent.itemView).getItemLayout();
        if (itemLayout instanceof PostItemPhone) {
            PostItemPhone postItemPhone = (PostItemPhone) itemLayout;
            // The ids match the order in which SectionFragment$53 adds the items. Any other id, or
            // a controller that is not a PostItemPhone, falls through and returns false.
            switch (menuItem.getItemId()) {
                case 0:
                    postItemPhone.setLayout(PostItemView.Layout.IMAGE_TOP);
                    return true;
                case 1:
                    postItemPhone.setLayout(PostItemView.Layout.IMAGE_RIGHT);
                    return true;
                case 2:
                    postItemPhone.setLayout(PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT);
                    return true;
                case 3:
                    postItemPhone.setLayout(PostItemView.Layout.FULL_BLEED);
                    return true;
                case 4:
                    postItemPhone.setLayout(PostItemView.Layout.NO_IMAGE);
                    return true;
                // Reset undoes a forced layout. It clears layoutBound and the stored layout,
                // removes the excerpt's blocked area, shows the media view again and hides the top
                // gradient, then asks the container to lay out anew.
                case 5:
                    postItemPhone.layoutBound = false;
                    postItemPhone.excerptView.setBlockedArea(null, 0, 0);
                    postItemPhone.mediaView.setVisibility(View.VISIBLE);
                    postItemPhone.gradientTopHalfView.setVisibility(View.GONE);
                    postItemPhone.layout = null;
                    postItemPhone.container.requestLayout();
                    return true;
            }
        }
        return false;
    }
}
