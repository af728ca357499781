/*
 * Lists the users who liked an item. The constructor keeps only commentary entries of type "like",
 * and each row shows the author's name and a circle-cropped avatar. A row is clickable only when
 * magazines are enabled and the author has a section link with a remote id.
 */
package flipboard.activities;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.util.ImageLoader;

final class LikesAdapter extends ItemListAdapter<Commentary, RecyclerView.ViewHolder> {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.content_drawer_row_default, parent, false);
        return new SocialInfoFragment.LikesHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SocialInfoFragment.LikesHolder h = (SocialInfoFragment.LikesHolder) holder;
        Commentary item = items.get(position);
        h.authorName.setText(item.authorDisplayName);
        ImageLoader.with(h.avatar.getContext()).circleCrop().placeholder(h.defaultAvatar).load(item.resolveAuthorImage()).into(h.avatar);
        h.feedSectionLink = item.findAuthorSectionLink();
        h.container.setBackgroundResource(R.drawable.rich_item_grey_selector);
        // Holders are recycled, so clickability is set on every bind rather than only when the
        // holder is created.
        h.container.setClickable(!FlipboardManager.isMagazineDisabled() && h.feedSectionLink != null && h.feedSectionLink.remoteid != null);
    }

    public LikesAdapter(LayoutInflater inflater, FeedItem item) {
        super(inflater);
        if (item.commentary != null && item.commentary.commentary != null) {
            for (Commentary comment : item.commentary.commentary) {
                // Entries that are not likes are mapped to null and skipped, so an item with no
                // commentary gives an empty list.
                comment = "like".equals(comment.type) ? comment : null;
                if (comment != null) {
                    items.add(comment);
                }
            }
        }
    }
}
