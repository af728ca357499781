package flipboard.activities;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.BindDrawable;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

/**
 * Row for one user who liked the item; tapping it opens that user's section.
 */
public class SocialInfoFragment$LikesHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.container) View container;
    @Bind(R.id.listview_icon) FLMediaView avatar;
    @Bind(R.id.toptext) FLTextView authorName;
    @Bind(R.id.bottomtext) FLTextView bottomText;

    @BindDimen(R.dimen.row_icon_size) int iconSize;
    @BindDrawable(R.drawable.avatar_default) Drawable defaultAvatar;

    FeedSectionLink feedSectionLink;

    public SocialInfoFragment$LikesHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        // Like rows show only the avatar and name, so the second text line is hidden.
        bottomText.setVisibility(View.GONE);

        // Changes the existing layout params in place so the avatar is a square of iconSize, which
        // is bound just above.
        ViewGroup.LayoutParams params = avatar.getLayoutParams();
        params.width = iconSize;
        params.height = iconSize;
        avatar.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.container)
    public void onClick(View viewClicked) {
        // Rows without a link or remote id ignore taps.
        if (feedSectionLink != null && feedSectionLink.remoteid != null) {
            Section section = FlipboardManager.instance.currentUser.getSectionById(feedSectionLink.remoteid);
            if (section == null) {
                // If the user does not already have the section, a temporary one is built from the
                // link and is not added to the user.
                section = new Section(feedSectionLink);
            }

            SocialHelper.openSectionInContext(section, itemView.getContext(), "authorPopover");
        }
    }
}
