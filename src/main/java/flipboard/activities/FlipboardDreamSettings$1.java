/*
 * Applies a choice from the update-type dialog: index which maps to the UpdateType with that
 * ordinal, whose name is stored under daydream_fetch_items, then the list is redrawn and the
 * dialog closed.
 */
package flipboard.activities;

import flipboard.gui.dialog.DialogListenerAdapter;

final class FlipboardDreamSettings$1 extends DialogListenerAdapter {
   final FlipboardDreamSettings settings;

   FlipboardDreamSettings$1(FlipboardDreamSettings settings) {
      this.settings = settings;
   }

   @Override
   public final void onItemSelected(android.support.v4.app.DialogFragment dialog, int which) {
      this.settings.updateType = FlipboardDreamSettings.UpdateType.values()[which];
      this.settings.preferences.edit().putString("daydream_fetch_items", this.settings.updateType.name()).apply();
      this.settings.adapter.notifyDataSetChanged();
      dialog.dismiss();
   }
}
