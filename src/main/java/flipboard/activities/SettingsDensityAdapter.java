/*
 * Presents activity.groups, a list of sections, as one flat list: each section adds its items in
 * order, and its first item is the section header. A flat position is mapped to an item by walking
 * the sections and subtracting their sizes. Headers and ordinary rows are two view types, so a
 * recycled view always has the layout its item needs. Rows with a checkbox read their state from
 * activity.prefs under item.prefKey and write it back when clicked, unless the manager reports it
 * is tilted.
 */
package flipboard.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLMediaView;
import flipboard.gui.TextHost;
import flipboard.toolbox.DisplayUtil;
import flipboard.util.ImageLoader;

final class SettingsDensityAdapter extends BaseAdapter
{
    SettingsDensityAdapter(SettingsDensityActivity flipboardActivity)
    {
        this.activity = flipboardActivity;
    }

    /**
     * Headers count as enabled too, so they are clickable like any other row.
     */
    public final boolean areAllItemsEnabled()
    {
        return true;
    }

    public final Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * The id is just the position, so it changes whenever items are added or removed before it.
     */
    public final long getItemId(int position) {
        return position;
    }

    /**
     * The total is recomputed from the sections on every call, so changes to activity.groups show
     * at the next layout pass.
     */
    public final int getCount() {
        int totalCount = 0;
        for (SettingsSection section: activity.groups) {
            totalCount += section.items.size();
        }
        return totalCount;
    }

    // Maps a flat list position onto the item inside its section
    public final SettingsItem getItemAt(int position)
    {
        // Example: with sections of sizes 3 and 4, position 5 fails the first section (3 is not
        // greater than 5) and leaves cursor 2; the second section (4 is greater than 2) then
        // returns its item at index 2. A position past the total returns null.
        int cursor = position;
        SettingsItem result = null;
        boolean foundResult = false;

        for (int i = 0; i < this.activity.groups.size() && !foundResult; ++i)
        {
            SettingsSection section = this.activity.groups.get(i);
            if (section.items.size() > cursor)
            {
                result = section.items.get(cursor);
                foundResult = true;
            }
            else
                cursor -= section.items.size();
        }

        return result;
    }

    public final int getItemViewType(int position)
    {
        // Headers are type 0 and all other rows type 1, matching the two types in
        // getViewTypeCount.
        return getItemAt(position).isHeader ? 0 : 1;
    }

    public final int getViewTypeCount() {
        return 2;
    }

    public final View getView(int position, View view, ViewGroup parent) {
        final SettingsItem item = getItemAt(position);
        if (item.isHeader) {
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.settings_row_header, null);
            }
            FLLabelTextView headerTitle = (FLLabelTextView) view.findViewById(R.id.title);
            if (headerTitle != null) {
                // Header titles are always shown in upper case.
                headerTitle.setText((item.title).toUpperCase());
            }
        } else {
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.settings_click_row, null);
            }
            final TextHost titleView = (TextHost) view.findViewById(R.id.settings_click_row_text);
            if (titleView != null) {
                titleView.setText(item.title);
                TextHost footerView = (TextHost) view.findViewById(R.id.settings_click_row_footer);
                if (footerView != null) {
                    // A null footer hides the footer view with GONE, so the row shrinks to the
                    // title alone.
                    String footer = item.getFooter();
                    if (footer != null) {
                        footerView.setText(footer);
                        footerView.setVisibility(View.VISIBLE);
                    } else {
                        footerView.setVisibility(View.GONE);
                    }
                }
                final CheckBox checkbox = (CheckBox) view.findViewById(R.id.settings_click_row_checkbox);
                if (item.hasCheckbox) {
                    checkbox.setVisibility(View.VISIBLE);
                    checkbox.setChecked(this.activity.prefs.getBoolean(item.prefKey, item.defaultValue));
                    // A new listener is set on every bind, so a recycled checkbox writes to the
                    // current item's preference key.
                    checkbox.setOnClickListener(new View.OnClickListener() {
                        public final void onClick(View clickedView) {
                            // The preference is saved only when manager.isTilted() returns false;
                            // apply() writes it in the background.
                            if (!SettingsDensityAdapter.this.activity.manager.isTilted()) {
                                activity.prefs.edit().putBoolean(item.prefKey, checkbox.isChecked()).apply();
                            }
                        }
                    });
                } else {
                    // The listener is cleared so a recycled row cannot write to the key of the
                    // item it showed before; INVISIBLE keeps the checkbox's space.
                    checkbox.setOnClickListener(null);
                    checkbox.setVisibility(View.INVISIBLE);
                }
                FLMediaView imageView = (FLMediaView) view.findViewById(R.id.settings_click_row_image);
                // Rows with an image URL load it scaled to fit; rows without one hide the image
                // view.
                if (item.imageUrl != null) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ImageLoader.with(this.activity).load(item.imageUrl).into(imageView);
                    DisplayUtil.setVisibility(imageView, View.VISIBLE);
                } else {
                    DisplayUtil.setVisibility(imageView, View.GONE);
                }
            }
        }
        return view;
    }

    final SettingsDensityActivity activity;
}
