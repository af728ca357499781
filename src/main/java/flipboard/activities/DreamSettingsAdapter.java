/*
 * Supplies two fixed rows to a list in FlipboardDreamSettings. Position 0 is a header row with
 * empty title text. Position 1 is a clickable auto-update row whose footer shows the label for the
 * current update type. Two view types keep the list from recycling a header view as a click row.
 */
package flipboard.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import flipboard.app.R;
import flipboard.gui.TextHost;

final class DreamSettingsAdapter extends BaseAdapter {
    final FlipboardDreamSettings settings;

    DreamSettingsAdapter(FlipboardDreamSettings settings) {
        this.settings = settings;
    }

    @Override
    public final int getCount() {
        // There are always two rows: the header first, then the auto-update setting.
        return 2;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        // Position 0 is the header type, and any other position maps to type 1.
        return (position == 0) ? 0 : 1;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            if (convertView == null) {
                convertView = settings.getLayoutInflater().inflate(R.layout.settings_row_header, parent, false);
            }
            ((TextHost) convertView.findViewById(R.id.title)).setText("");
        } else if (position == 1) {
            // The click row is inflated fresh each time and ignores convertView, so its texts are
            // always set on a new view.
            convertView = settings.getLayoutInflater().inflate(R.layout.settings_click_row, parent, false);
            TextHost titleView = (TextHost) convertView.findViewById(R.id.settings_click_row_text);
            TextHost footerView = (TextHost) convertView.findViewById(R.id.settings_click_row_footer);
            titleView.setText(this.settings.getResources().getString(R.string.settings_daydream_auto_update));
            // updateLabelIds is indexed by the enum ordinal, so its order must match the update
            // type constants. For example, ordinal 1 reads updateLabelIds[1].
            footerView.setText(this.settings.getResources().getString(this.settings.updateLabelIds[this.settings.updateType.ordinal()]));
            footerView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
