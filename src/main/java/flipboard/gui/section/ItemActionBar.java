/*
 * Action row shown with a feed item: flip, share and like buttons, a comment icon with its count,
 * an optional topic tag, and an activity line summing likes and reflips. setItem stores the item,
 * section and service config, chooses which views are visible and computes socialEnabled.
 * onAttachedToWindow and onDetachedFromWindow use that flag to register and unregister the bar as
 * a commentary observer of the primary item. Commentary changes re-render the counts and restyle
 * the buttons, and setInverted switches every color set. onMeasure and onLayout put the buttons at
 * top right, the activity text at bottom right, and the tag and comment on the left.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.TopicTagView;
import flipboard.model.CommentaryResult;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.HasCommentaryItem;
import flipboard.service.FacebookMessengerProxy;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.HintManager;
import flipboard.toolbox.Format;
import flipboard.util.FlipboardUtil;
import flipboard.util.SocialHelper;
import flipboard.util.ColorUtils;
import android.support.v4.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

public class ItemActionBar extends FLViewGroup implements HasCommentaryItem.CommentaryChangedObserver {
    @Bind(R.id.item_action_bar_button_container) LinearLayout actionItemsContainer;
    @Bind(R.id.item_action_bar_activity_text) FLTextView activityText;
    @Bind(R.id.item_action_bar_comment_icon) ImageView commentIconView;
    @Bind(R.id.item_action_bar_comment_text) public FLStaticTextView commentTextView;
    @Bind(R.id.item_action_bar_flip_button) public FLChameleonImageView flipButton;
    @Bind(R.id.item_action_bar_like_button) public FLChameleonImageView likeButton;
    @Bind(R.id.item_action_bar_share_button) FLChameleonImageView shareButton;
    @Bind(R.id.item_action_bar_topic_tag) public TopicTagView topicTagView;
    /**
     * Set only in setItem; the click handlers, the attach hooks and the whole-bar listener in
     * ItemActionBar$1 read it along with section.
     */
    FeedItem feedItem;
    /**
     * Starts false, and setInverted only acts on a change, so the first colors are the
     * non-inverted ones applied by setItem through updateColors.
     */
    private boolean inverted;
    /**
     * Config for the item's social service; it stays null until setItem, and while it is null
     * updateActionButtons does nothing.
     */
    private ConfigService configService;
    Section section;
    /**
     * True when the primary item has a Flipboard social id or its service is "flipboard"; it gates
     * observer registration and the activity text.
     */
    private boolean socialEnabled;

    public ItemActionBar(Context context) {
        super(context);
        init();
    }

    public ItemActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor ends here, so padding, inflation, binding and the bar listener are set
     * once per instance.
     */
    private void init() {
        int mini = getResources().getDimensionPixelSize(R.dimen.item_space_mini);
        // Left padding is item_space, top and bottom are item_space_mini, and right is zero.
        setPadding(getResources().getDimensionPixelSize(R.dimen.item_space), mini, 0, getResources().getDimensionPixelSize(R.dimen.item_space_mini));
        LayoutInflater.from(getContext()).inflate(R.layout.item_action_bar, this);
        // Binding must follow inflation, because the binder requires each bound id to be present
        // among the inflated children.
        ButterKnife.bind(this);

        setBackgroundResource(R.drawable.rich_item_grey_selector);

        // A tap on the bar outside its own clickable children also opens comments.
        setOnClickListener(new ItemActionBar$1(this));

        // if we are running against Facebook Messenger
        if (FacebookMessengerProxy.enabled) {
            shareButton.setImageResource(R.drawable.actionbar_facebook_messenger);
        }
    }

    /**
     * Only index 0 maps to a view, the flip button; any other index returns null.
     */
    public final View getActionView(int index) {
        switch (index) {
            case 0:
                return flipButton;
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        // Measure children
        measureChildView(activityText, widthMeasureSpec, heightMeasureSpec);
        // The button container is measured first so that its width plus margins can be treated as
        // used space for the left-side children.
        measureChildView(actionItemsContainer, widthMeasureSpec, heightMeasureSpec);
        int adjacent = getWidthWithMargins(actionItemsContainer);

        // Tag, comment text and icon are measured with the container's width already counted as
        // used, so they fit in the space left of the buttons.
        measureChildWithMargins(topicTagView, widthMeasureSpec, adjacent, heightMeasureSpec, 0);
        measureChildWithMargins(commentTextView, widthMeasureSpec, adjacent, heightMeasureSpec, 0);
        measureChildWithMargins(commentIconView, widthMeasureSpec, adjacent, heightMeasureSpec, 0);


        // Take the taller side: topic tag / comment view
        int tallerHeight = Math.max(getHeightWithMargins(commentTextView), getHeightWithMargins(commentIconView)) + getHeightWithMargins(topicTagView);
        // or buttons + activity
        int totalHeight = Math.max(tallerHeight, getHeightWithMargins(actionItemsContainer) + getHeightWithMargins(activityText));

        // Example: comment text 20, icon 24 and tag 30 give 54; container 40 and activity text 16
        // give 56; the larger, 56, plus top and bottom padding becomes the height.
        int height = totalHeight + getPaddingBottom() + getPaddingTop();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Right and bottom limits are taken inside the padding and in this view's own coordinates.
        int adjacent = getPaddingLeft();
        int width = right - left - getPaddingRight();
        int height = bottom - top - getPaddingBottom();

        // The activity text sits right-aligned above the bottom limit and the button container
        // right-aligned below the top padding.
        layoutAboveBottom(activityText, height, adjacent, width, Gravity.RIGHT);
        layoutBelowTop(actionItemsContainer, getPaddingTop(), adjacent, width, Gravity.RIGHT);

        // The tag goes at the left padding, centered vertically in the band the buttons occupy, so
        // the container must be laid out first.
        layoutWithVerticalGravity(topicTagView, adjacent, actionItemsContainer.getTop(), actionItemsContainer.getBottom(), Gravity.CENTER_VERTICAL);

        int gravity;
        int commentTop;
        // With a tag, the comment row starts under it and aligns to the top; without one it aligns
        // to the bottom of the space from the top padding down.
        if (topicTagView.getVisibility() != View.GONE) {
            gravity = Gravity.TOP;
            commentTop = topicTagView.getBottom();
        } else {
            gravity = Gravity.BOTTOM;
            commentTop = getPaddingTop();

        }
        // The value returned for the icon advances adjacent, so the comment text starts to the
        // right of the icon.
        adjacent += layoutWithVerticalGravity(commentIconView, adjacent, commentTop, height, gravity);
        // The text is centered on the icon's vertical span, so the icon must be placed first.
        layoutWithVerticalGravity(commentTextView, adjacent, commentIconView.getTop(), commentIconView.getBottom(), Gravity.CENTER_VERTICAL);
    }

    public void setInverted(boolean isInverted) {
        // Does nothing when the state is unchanged, so repeated calls do not reload colors.
        if (isInverted != inverted) {
            inverted = isInverted;
            updateActionButtons();
            topicTagView.setInverted(isInverted);
            activityText.setTextColor(getResources().getColor(isInverted ? R.color.white_70 : R.color.grey_text_attribution));
            updateColors();
        }
    }

    private void updateColors() {
        int commentTextColor;
        int commentIconColor;
        // With a visible tag, text and icon share the tag's color; otherwise the count text uses
        // muted attribution grey, and the icon becomes full white when inverted.
        if (topicTagView.getVisibility() == View.VISIBLE) {
            commentTextColor = getResources().getColor(inverted ? R.color.white : R.color.topic_tag_text);
            commentIconColor = commentTextColor;
        } else {
            commentTextColor = getResources().getColor(inverted ? R.color.white_70 : R.color.grey_text_attribution);
            commentIconColor = getResources().getColor(inverted ? R.color.white : R.color.grey_text_attribution);
        }
        commentTextView.setTextColor(commentTextColor);
        // mutate gives this drawable its own state, so tinting it does not recolor other drawables
        // loaded from the same resource.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.actionbar_comment, null).mutate();
        commentIconView.setImageDrawable(ColorUtils.tintDrawable(drawable, commentIconColor));
    }

    /**
     * Binds an item. A null social service name counts as "flipboard", and only that service shows
     * like and comment. The item's capability flags then hide views; share and flip are shown
     * again when the item allows them.
     */
    public final void setItem(Section section, FeedItem item) {
        String serviceName = item.socialServiceName();
        if (serviceName == null) {
            serviceName = "flipboard";
        }
        configService = FlipboardManager.instance.getConfigService(serviceName);
        // The flip button carries the item as its tag, so the item stays attached to that view.
        flipButton.setTag(item);

        if (serviceName.equals("flipboard")) {
            likeButton.setVisibility(View.VISIBLE);
            commentTextView.setVisibility(View.VISIBLE);
            commentIconView.setVisibility(View.VISIBLE);
        } else {
            likeButton.setVisibility(View.GONE);
            commentTextView.setVisibility(View.GONE);
            commentIconView.setVisibility(View.GONE);
        }
        if (!item.canShareUrl()) {
            shareButton.setVisibility(View.GONE);
        } else {
            shareButton.setVisibility(View.VISIBLE);
        }
        if (!item.canShareLink) {
            flipButton.setVisibility(View.GONE);
        } else {
            flipButton.setVisibility(View.VISIBLE);
        }
        // These checks can only hide views: a "flipboard" item with canLike false still loses the
        // like button shown above.
        if (!item.canLike) {
            likeButton.setVisibility(View.GONE);
        }
        if (!item.canReply) {
            commentTextView.setVisibility(View.GONE);
            commentIconView.setVisibility(View.GONE);
        }

        // The fields are set before updateActionButtons, which reads feedItem for the liked state.
        this.feedItem = item;
        this.section = section;
        updateActionButtons();
        FeedSectionLink topicSectionLink = feedItem.getTopicSectionLink();
        // The tag appears only for a link with a non-empty title; a null link, a null title or ""
        // all hide it.
        if (topicSectionLink != null && !TextUtils.isEmpty(topicSectionLink.title)) {
            topicTagView.bind(feedItem, topicSectionLink);
            topicTagView.setVisibility(View.VISIBLE);
        } else {
            topicTagView.setVisibility(View.GONE);
        }

        // Comment colors depend on tag visibility, so this must come after the visibility choice
        // above.
        updateColors();

        String service = item.getPrimaryItem().service;
        socialEnabled = item.getPrimaryItem().flipboardSocialId != null
                || service != null && service.equals("flipboard");
        if (socialEnabled) {
            updateActivityText(item.getPrimaryItem());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The bar is registered as an observer only while attached, and counts are refreshed
        // because commentary may have changed while it was detached.
        if (socialEnabled) {
            feedItem.getPrimaryItem().addObserver(this);
            updateActivityText(feedItem.getPrimaryItem());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Undoes the registration made in onAttachedToWindow, keyed on the same flag.
        if (socialEnabled) {
            feedItem.getPrimaryItem().removeObserver(this);
        }
    }

    @Override
    public void onCommentaryChanged(HasCommentaryItem item, int version) {
        // The version is not used; every change re-renders the counts and restyles the buttons,
        // which picks up a changed liked state.
        updateActivityText(item);
        updateActionButtons();
    }

    private void updateActivityText(HasCommentaryItem item) {
        String activityString = null;
        CommentaryResult.Item commentary = item.commentary;
        // The comment label is cleared first, so an item with no commentary or with zero comments
        // shows no count.
        commentTextView.setText("");
        if (commentary != null) {
            // Likes and reflips go into the activity line, while the comment count goes to the
            // separate comment label.
            List<String> activityFragments = new ArrayList<>(3);
            String fragment = formatCount(commentary.likeCount, R.string.liked_this_inline_n_person_format, R.string.liked_this_inline_n_people_format);
            if (fragment != null) {
                activityFragments.add(fragment);
            }
            fragment = formatCount(commentary.commentCount, R.string.comment_single_inline_format, R.string.comments_multiple_inline_format);
            if (fragment != null) {
                // A zero comment count leaves the label empty.
                commentTextView.setText(fragment);
            }
            fragment = formatCount(commentary.shareCount, R.string.reflip_single_inline_format, R.string.reflips_multiple_inline_format);
            if (fragment != null) {
                activityFragments.add(fragment);
            }

            if (!activityFragments.isEmpty()) {
                String separator = getResources().getString(R.string.attribution_inline_activity_separator);
                // Example: likeCount 1, commentCount 0 and shareCount 3 give the singular like
                // string and the plural reflip string joined by the separator, and leave the
                // comment label empty.
                activityString = Format.join(separator, activityFragments);
            }
        }

        // A null string hides the activity line; this happens with no commentary, or when both
        // likes and reflips are zero.
        if (activityString == null) {
            activityText.setVisibility(GONE);
        } else {
            activityText.setVisibility(VISIBLE);
        }
        activityText.setText(activityString);
    }

    /**
     * Returns null for zero or negative counts; a count of 1 uses the singular format and anything
     * higher the plural one, each filled in with the count.
     */
    private String formatCount(int count, int singleStringId, int pluralStringId) {
        return count > 0 ? Format.format(count == 1 ? getResources().getString(singleStringId) : getResources().getString(pluralStringId), Integer.valueOf(count)) : null;
    }

    private void updateActionButtons() {
        // Skipped until setItem has stored a config; only the like button's style depends on the
        // liked state.
        if (configService != null) {
            FlipboardUtil.styleAttributionView(shareButton, inverted, false);
            FlipboardUtil.styleAttributionView(likeButton, inverted, feedItem.getPrimaryItem().isLiked());
            FlipboardUtil.styleAttributionView(flipButton, inverted, false);
        }
    }

    @OnClick(R.id.item_action_bar_share_button)
    public void onShareClicked() {
        // The cast requires the bar's context to be a FlipboardActivity; the activity is used only
        // in the non-Messenger branch.
        FlipboardActivity activity = (FlipboardActivity) getContext();
        // With Messenger enabled, sharing goes through the Messenger proxy instead of the general
        // share flow.
        if (FacebookMessengerProxy.enabled) {
            FacebookMessengerProxy.share(section, feedItem);
        } else {
            SocialHelper.share(activity, section, feedItem, "layout");
        }
    }

    @OnClick(R.id.item_action_bar_like_button)
    public void onSocialLikeClick() {
        // The hint action is logged before the toggle, which acts on the primary item and passes
        // along the item's ad metric values.
        HintManager.instance.logLocalAction("likeButtonTapped");
        final FlipboardActivity activity = (FlipboardActivity) getContext();
        SocialHelper.toggleLike(feedItem.getPrimaryItem(), activity, section, feedItem.getAdMetricValues());
    }

    @OnClick({R.id.item_action_bar_activity_text, R.id.item_action_bar_comment_text})
    public void onSocialCommentClick() {
        // Bound to both the comment label and the activity text; the "layout_button" origin tells
        // it apart from a tap on the whole bar, which passes "layout_item".
        HintManager.instance.logLocalAction("commentButtonTapped");
        final FlipboardActivity activity = (FlipboardActivity) getContext();
        SocialHelper.openComments(feedItem, section, activity, "layout_button");
    }
}
