/*
 * List adapter for the avatar source dialog, rendering one row per label with the icon at the same
 * position. Integer icons are shown from resources in the static image view, String icons are
 * downloaded and circle-cropped into the other view, and the unused view is hidden, so each row
 * shows one image.
 */
package flipboard.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.util.ImageLoader;

import java.util.List;

final class ChooseAvatarActivity$4 extends BaseAdapter {
    final List labels;
    final List icons;

    ChooseAvatarActivity$4(ChooseAvatarActivity activity, List labels, List icons) {
        this.activity = activity;
        this.labels = labels;
        this.icons = icons;
    }

    final ChooseAvatarActivity activity;

    @Override
    public final int getCount() {
        return labels.size();
    }

    @Override
    public final Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The row id is simply its position in the lists.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout rowView = (LinearLayout) View.inflate(activity, R.layout.dialog_image_row, null);

        if (icons.get(position) instanceof Integer) {
            ImageView icon = (ImageView) rowView.findViewById(R.id.dialog_row_staticimage);
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource((Integer) icons.get(position));
            rowView.findViewById(R.id.dialog_row_downloadimage).setVisibility(View.GONE);
        } else if (icons.get(position) instanceof String) {
            ImageView icon = (ImageView) rowView.findViewById(R.id.dialog_row_downloadimage);
            icon.setVisibility(View.VISIBLE);
            ImageLoader.with(icon.getContext()).circleCrop().load((String) icons.get(position)).into(icon);
            rowView.findViewById(R.id.dialog_row_staticimage).setVisibility(View.GONE);
        }

        TextView lblTitle = (TextView) rowView.findViewById(R.id.dialog_row_text);
        // Labels are the titles built in choosePicture, so the cast to CharSequence holds for
        // them.
        lblTitle.setText((CharSequence) labels.get(position));
        return rowView;
    }
}
