/*
 * Lists the magazines an item was shared into. For each commentary entry of type "share", the
 * first magazine section link is copied, given the sharer's display name as username, and shown as
 * a tile with its cover image and title. Tiles respond to clicks through their holder only when
 * magazines are enabled and the link has a remote id.
 */
package flipboard.activities;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.util.ImageLoader;

final class MagazinesAdapter extends ItemListAdapter<FeedSectionLink, RecyclerView.ViewHolder> {
    private final SocialInfoFragment socialInfoFragment;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.magazine_tile, parent, false);
        return new SocialInfoFragment.MagazineHolder(socialInfoFragment, layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SocialInfoFragment.MagazineHolder h = (SocialInfoFragment.MagazineHolder) holder;
        FeedSectionLink item = items.get(position);
        h.feedSectionLink = item;
        ImageLoader.with(h.coverImage.getContext()).placeholder(R.color.gray_medium).load(item.image).into(h.coverImage);
        h.title.setText(item.title);
        // Holders are recycled, so both branches set focus and clickability; the disabled branch
        // leaves any earlier listener in place but makes the frame unclickable.
        if (!FlipboardManager.isMagazineDisabled() && item.remoteid != null) {
            h.frameLayout.setFocusable(true);
            h.frameLayout.setClickable(true);
            h.frameLayout.setOnClickListener(h);
        } else {
            h.frameLayout.setFocusable(false);
            h.frameLayout.setClickable(false);
        }
    }

    public MagazinesAdapter(SocialInfoFragment socialInfoFragment, LayoutInflater inflater, FeedItem item) {
        super(inflater);

        this.socialInfoFragment = socialInfoFragment;
        if (item.commentary != null && item.commentary.commentary != null) {
            for (Commentary comment : item.commentary.commentary) {
                FeedSectionLink magazine = null;
                // Only the first magazine link in each share counts, so one share into two
                // magazines adds one tile, and a share without magazine links adds none.
                if ("share".equals(comment.type) && comment.sectionLinks != null) {
                    for (FeedSectionLink fsl : comment.sectionLinks) {
                        if (fsl.isMagazine()) {
                            magazine = fsl.copy();
                            magazine.username = comment.authorDisplayName;
                            break;
                        }
                    }
                }
                if (magazine != null) {
                    items.add(magazine);
                }
            }
        }
    }
}
