/*
 * Renders a feed item that links to another section: a cover image, a title, an optional byline
 * and description, a follow button and an action bar. The attribution, follow button and action
 * bar are all switched to inverted mode. Butter Knife fills the fields after inflation, so bind,
 * getButtonView and setIsFullBleed all need onFinishInflate to have run first. bind resets each
 * part from the new item, which lets one view be reused for other items.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.ItemActionBar;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.util.ImageLoader;

/**
 * Displays a single section link item.
 */
public class SectionLinkItemView extends FrameLayout implements PostItemHolder {

    @Bind(R.id.section_link_image) public FLMediaView image;
    @Bind(R.id.section_link_name) public FLTextView name;
    @Bind(R.id.section_link_author) public FLTextView author;
    @Bind(R.id.section_link_description) public FLTextView description;
    @Bind(R.id.follow_button) public FollowButton followButton;
    @Bind(R.id.item_action_bar) public ItemActionBar itemActionBar;
    @Bind(R.id.attribution_service) public AttributionServiceInfo attributionService;
    @Bind(R.id.section_link_content) public ViewGroup contentContainer;

    private FeedItem item;

    public SectionLinkItemView(Context context) {
        super(context);
    }

    public SectionLinkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionLinkItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    public final void bind(Section section, FeedItem feedItem) {
        this.item = feedItem;

        ImageLoader.with(getContext())
                .load(item.getCoverImage())
                .into(image);

        attributionService.bindItem(section, feedItem);
        attributionService.setInverted(true);
        // The caret is turned on or off for every item, so a recycled view does not keep the state
        // of its previous item.
        if (!feedItem.hideCaretIcon) {
            attributionService.setCaretEnabled(true);
        } else {
            attributionService.setCaretEnabled(false);
        }

        name.setText(item.title);

        // The byline is built from the toc_magazine_byline template. With no author the row is
        // GONE, so it takes no space.
        if (item.authorDisplayName != null) {
            author.setText(Format.format(getResources().getString(R.string.toc_magazine_byline), item.authorDisplayName));
            author.setVisibility(VISIBLE);
        } else {
            author.setVisibility(GONE);
        }

        FeedSectionLink detailSectionLink = item.getDetailSectionLink();
        // The description comes from the item's section, not the item itself. A missing section or
        // a null description hides the row.
        String description = item.section == null ? null : item.section.description;
        if (description != null) {
            this.description.setText(description);
            this.description.setVisibility(VISIBLE);
        } else {
            this.description.setVisibility(GONE);
        }

        followButton.centerContent();
        followButton.setInverted(true);
        // The follow button gets the detail section link read above, passed on as it is.
        followButton.setSectionLink(detailSectionLink);

        itemActionBar.setInverted(true);
        itemActionBar.setItem(section, feedItem);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public final View getButtonView(int id) {
        View view = null;
        // Only id 0 maps to a view, which is taken from the action bar. Every other id returns
        // null.
        switch (id) {
            case 0:
                view = itemActionBar.getActionView(id);
                break;
        }
        return view;
    }

    @Override
    public final void setButtonClickListener(int id, OnClickListener listener) {
        // Ids with no view are skipped, so callers may set listeners for ids this layout does not
        // have.
        View v = getButtonView(id);
        if (v != null) {
            v.setOnClickListener(listener);
        }
    }

    public void setIsFullBleed(boolean b) {
        int offset = 0;
        // The offset applies only to a full-bleed view on a phone. There the content is pushed
        // down by the action bar height, so if action_bar_height resolves to 56 px the top padding
        // is 56. Otherwise it is 0.
        if (b && FlipboardApplication.instance.isPhone()) {
            offset = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        }
        // Left, right and bottom padding are set to 0, replacing any padding the layout gave the
        // container.
        contentContainer.setPadding(0, offset, 0, 0);
    }
}
