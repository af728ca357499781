package flipboard.activities;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

/**
 * Grid tile for one magazine the item was flipped into; tapping it opens that magazine's section.
 */
public class SocialInfoFragment$MagazineHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @Bind(R.id.magazine_tile_image) FLMediaView coverImage;
    @Bind(R.id.magazine_tile_title) FLTextView title;

    final SocialInfoFragment fragment;
    FrameLayout frameLayout;
    FeedSectionLink feedSectionLink;

    public SocialInfoFragment$MagazineHolder(SocialInfoFragment socialInfoFragment, View itemView) {
        super(itemView);

        this.fragment = socialInfoFragment;

        ButterKnife.bind(this, itemView);

        //noinspection ConstantConditions
        int max = socialInfoFragment.spacing * (socialInfoFragment.columnCount - 1);
        // Splits the list width, minus the gaps between columns, evenly across the columns. For
        // example, a width of 1000 with 4 columns and 16 px spacing gives (1000 - 48) / 4 = 238.
        // The height is width / 0.8, so 238 gives 297. This relies on the list already being laid
        // out, since a width of 0 gives a zero-width tile.
        int width = (socialInfoFragment.list.getWidth() - max) / socialInfoFragment.columnCount;
        itemView.setLayoutParams(new RecyclerView.LayoutParams(width, (int) (width / 0.8f)));

        // A full-size frame added on top supplies the pressed-state foreground over the tile. The
        // cast requires the tile's root view to be a RelativeLayout.
        frameLayout = new FrameLayout(itemView.getContext());
        frameLayout.setForeground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.rich_item_white_selector));
        ((RelativeLayout) itemView).addView(frameLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onClick(View viewClicked) {
        // Unlike LikesHolder, this does not check feedSectionLink for null, so it must be set
        // before the tile can be clicked.
        Section section = FlipboardManager.instance.currentUser.getSectionById(feedSectionLink.remoteid);
        if (section == null) {
            section = new Section(feedSectionLink);
        }

        SocialHelper.openSectionInContext(section, viewClicked.getContext(), "authorPopover");
    }
}
