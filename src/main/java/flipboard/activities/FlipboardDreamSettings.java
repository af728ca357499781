/*
 * Settings screen for the daydream that lets the user choose when it fetches new items. The choice
 * is read from preferences at creation and shown through DreamSettingsAdapter. A row click opens a
 * single-choice dialog whose labels line up by index with the UpdateType constants, and
 * FlipboardDreamSettings$1 stores and applies the new value.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.service.FlipboardManager;

public class FlipboardDreamSettings extends FlipboardActivity implements AdapterView.OnItemClickListener {
   /** When the daydream fetches new items, in the order of the labels below. */
   public enum UpdateType {
      WIFI_ONLY, ALWAYS, NEVER
   }

   FlipboardDreamSettings.UpdateType updateType;
   DreamSettingsAdapter adapter;
   /**
    * One label per UpdateType constant in ordinal order, so index 0 is the Wi-Fi-only label; China
    * builds use a different Wi-Fi label.
    */
   final int[] updateLabelIds = FlipboardManager.isChinaBuild
         ? new int[]{R.string.settings_daydream_auto_update_wifi_china, R.string.settings_daydream_auto_update_always, R.string.widget_config_never}
         : new int[]{R.string.settings_daydream_auto_update_wifi, R.string.settings_daydream_auto_update_always, R.string.widget_config_never};

   public static FlipboardDreamSettings.UpdateType loadUpdateType() {
      // Stored by constant name, WIFI_ONLY when unset; valueOf throws IllegalArgumentException for
      // a stored string that names no constant.
      return FlipboardDreamSettings.UpdateType.valueOf(FlipboardManager.instance.preferences.getString("daydream_fetch_items", FlipboardDreamSettings.UpdateType.WIFI_ONLY.name()));
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.updateType = loadUpdateType();
      this.setContentView(R.layout.settings_screen);
      this.getToolbar().setTitle(this.getText(R.string.settings_daydream));
      ListView settingsListView = (ListView)this.findViewById(R.id.settings_listview);
      this.adapter = new DreamSettingsAdapter(this);
      settingsListView.setAdapter(this.adapter);
      settingsListView.setOnItemClickListener(this);
      // When the screen was opened from outside the app, the manager records system_settings as
      // the pending activity name.
      if (!this.launchedByFlipboard) {
         FlipboardManager.instance.pendingActivityName = "system_settings";
      }

   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Clicks are ignored while the manager reports a tilt, and rows of view type 0 open no
      // dialog.
      if (!this.manager.isTilted()) {
         if (this.adapter.getItemViewType(position) != 0) {
            SimpleDialogFragment dialog = new SimpleDialogFragment();
            String[] items = new String[this.updateLabelIds.length];

            for(int i = 0; i < items.length; ++i) {
               items[i] = this.getResources().getString(this.updateLabelIds[i]);
            }

            // Preselects the current choice, whose ordinal is also its label index.
            dialog.setItems(items, this.updateType.ordinal());
            dialog.listener = new FlipboardDreamSettings$1(this);
            dialog.show(this.getSupportFragmentManager(), "daydream_update");
         }

      }
   }

   @Override
   public final String getScreenName() {
      return "daydream_settings";
   }
}
