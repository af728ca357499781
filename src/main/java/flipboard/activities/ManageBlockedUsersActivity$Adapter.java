/*
 * Supplies blocked-user rows to the ListView from the items list that ManageBlockedUsersActivity$2
 * assigns. A null list reads as empty. Each row is inflated once and reused through the ViewHolder
 * kept in its tag.
 */
package flipboard.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import flipboard.app.R;
import flipboard.model.FeedSectionLink;
import flipboard.util.ImageLoader;

import java.util.List;

final class ManageBlockedUsersActivity$Adapter extends BaseAdapter {
    List<FeedSectionLink> items;
    private final LayoutInflater inflater;

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    ManageBlockedUsersActivity$Adapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        // Null items count as 0 rows, which also shows the list's empty view.
        return this.items == null ? 0 : this.items.size();
    }

    public final FeedSectionLink getItemAt(int position) {
        // Unlike getCount, this assumes items is set and the position is in range.
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids come from the title's hash, so two users with the same title get the same id.
        return this.items.get(position).title.hashCode();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ManageBlockedUsersActivity$Adapter$ViewHolder vh;
        // A new row is inflated with its holder stored in the tag; a recycled row gets the holder
        // back from that tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.list_item_blocked_user, parent, false);
            vh = new ManageBlockedUsersActivity$Adapter$ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ManageBlockedUsersActivity$Adapter$ViewHolder) convertView.getTag();
        }
        FeedSectionLink item = getItemAt(position);
        // A usable image URL loads as an avatar over a gray placeholder; otherwise the default
        // avatar is set, which also clears any image left on a recycled row.
        if (item.image != null && item.image.hasValidUrl()) {
            ImageLoader.createLoader(this.inflater.getContext()).asAvatar().placeholder(R.drawable.light_gray_box).load(item.image).into(vh.avatar);
        } else {
            vh.avatar.setImageResource(R.drawable.avatar_default);
        }
        vh.name.setText(item.title);
        vh.name.setVerifiedType(item.verifiedType);
        vh.description.setText(item.description);
        return convertView;
    }
}
