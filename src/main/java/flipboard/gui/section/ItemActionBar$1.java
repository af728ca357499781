/*
 * Click listener that init sets on the whole bar: a tap not taken by a clickable child logs the
 * comment-button hint action and opens comments with the "layout_item" origin. It casts the bar's
 * context to FlipboardActivity.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.service.HintManager;
import flipboard.util.SocialHelper;

final class ItemActionBar$1 implements View.OnClickListener {
   final ItemActionBar bar;

   ItemActionBar$1(ItemActionBar actionBar) {
      this.bar = actionBar;
   }

   @Override
   public final void onClick(View view) {
      HintManager.instance.logLocalAction("commentButtonTapped");
      SocialHelper.openComments(bar.feedItem, bar.section, (FlipboardActivity)this.bar.getContext(), "layout_item");
   }
}
