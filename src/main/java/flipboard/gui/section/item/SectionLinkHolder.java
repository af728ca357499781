package flipboard.gui.section.item;

import android.widget.ImageView;

import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.model.FeedSectionLink;

/**
 * Holds the views of a section link item.
 */
final class SectionLinkHolder {

    public ImageView imageView;
    public FLTextView titleView;
    public FLTextView descriptionView;
    public FollowButton followButton;

    public FeedSectionLink link;
}
