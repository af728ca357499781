/*
 * Click listener that moves the activity up its navigation hierarchy through navigateUp.
 */
package flipboard.activities;

import android.view.View;

final class FlipboardActivity$9 implements View.OnClickListener {
   final FlipboardActivity activity;

   FlipboardActivity$9(FlipboardActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.navigateUp();
   }
}
