/*
 * Lays out an activity entry: an optional avatar or icon beside a title and an optional comment,
 * then a bottom divider, and below them a child PostItemHolder that shows the item the activity
 * refers to. setChildView must be called before measuring, binding or setting listeners, because
 * onMeasure, onLayout, bind, the button methods and setOnClickListener all go through childView.
 * bind decides which header views show and how the child is styled, and setIcon adjusts the text
 * margins. onMeasure sizes the header first and gives the child the remaining height, and onLayout
 * places the header and stacks the divider and the child beneath it.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.Section;
import flipboard.util.ImageLoader;

/**
 * Shows an activity item: the author's comment (or a title, or a like icon) above the item
 * it refers to, which is shown in a child view.
 */
public class ActivityItemView extends FLViewGroup implements PostItemHolder {
    @Bind(R.id.activity_item_avatar) ImageView avatarImageView;
    @Bind(R.id.activity_item_icon) ImageView iconImageView;
    @Bind(R.id.activity_item_title) FLTextView titleTextView;
    @Bind(R.id.activity_item_comment) FLTextView commentTextView;
    @Bind(R.id.activity_item_divider_bottom) View bottomDividerView;

    @BindDimen(R.dimen.item_space) int itemSpace;
    @BindDimen(R.dimen.item_space_small) int itemSpaceSmall;

    /**
     * Set by setChildView; every method that reaches into it assumes it is already set.
     */
    PostItemHolder childView;
    FeedItem item;

    public ActivityItemView(Context context) {
        super(context);
    }

    public ActivityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding after inflation fills the view fields and dimensions that onMeasure, onLayout
        // and bind rely on.
        ButterKnife.bind(this);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The avatar is measured first because its width plus margins is the horizontal space the
        // texts must leave free.
        measureChildView(avatarImageView, widthSpec, heightSpec);
        int leftSideWidth = getWidthWithMargins(avatarImageView);
        measureChildWithMargins(titleTextView, widthSpec, leftSideWidth, heightSpec, 0);
        measureChildWithMargins(commentTextView, widthSpec, leftSideWidth, heightSpec, 0);

        // If an icon is shown (e.g. for a 'like' item), it is sized to the height of the texts
        // and the texts are measured again next to it.
        if (iconImageView.getVisibility() != GONE) {
            // The icon is square, with a side equal to the summed text heights; for example, a 40
            // px title and a 60 px comment give a 100 px by 100 px icon.
            int iconSpec = MeasureSpec.makeMeasureSpec(
                    titleTextView.getMeasuredHeight() + commentTextView.getMeasuredHeight(),
                    MeasureSpec.EXACTLY);
            iconImageView.measure(iconSpec, iconSpec);
            leftSideWidth += getWidthWithMargins(iconImageView);
            // The texts are measured again with the icon's width taken out, because they may wrap
            // into different heights in the narrower space.
            measureChildWithMargins(titleTextView, widthSpec, leftSideWidth, heightSpec, 0);
            measureChildWithMargins(commentTextView, widthSpec, leftSideWidth, heightSpec, 0);
        }

        measureChildView(bottomDividerView, widthSpec, heightSpec);

        int heightSize = MeasureSpec.getSize(heightSpec);
        // The header height is the taller of the avatar and the stacked texts, plus the divider
        // and the vertical padding. For example, a 48 px avatar, 70 px of text, a 1 px divider and
        // 8 px of padding on each side give 87 px. That amount is passed as used height, so the
        // child is measured into what is left.
        int myMeasure = Math.max(getHeightWithMargins(avatarImageView),
                getTotalHeightWithMargins(titleTextView, commentTextView))
                + getHeightWithMargins(bottomDividerView)
                + getPaddingTop() + getPaddingBottom();

        measureChildWithMargins(childView.getView(), widthSpec, 0, heightSpec, myMeasure);
        // The view always takes the full size of both specs, whatever its content measures.
        setMeasuredDimension(MeasureSpec.getSize(widthSpec), heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Layout left to right:
        // - Avatar | Title
        //          | Comment
        //          | Child Content Below
        int l = getPaddingLeft(), r = right - left - getPaddingRight();
        int t = getPaddingTop();

        // 16 is the value of Gravity.CENTER_VERTICAL. The returned width moves l right, so the
        // icon and then the texts start after the avatar.
        l += layoutWithVerticalGravity(avatarImageView, l, t, t + getHeightWithMargins(avatarImageView), 16);
        // The icon is centred against the combined text height, which is the same height that
        // sized it in onMeasure.
        l += layoutWithVerticalGravity(iconImageView, l, t, t + getTotalHeightWithMargins(
                titleTextView, commentTextView), 16);
        // Each call returns the height it used, so t moves down and the comment sits under the
        // title.
        t += layoutBelowTop(titleTextView, t, l, r, Gravity.LEFT);
        t += layoutBelowTop(commentTextView, t, l, r, Gravity.LEFT);

        // l is reset to the left padding, so the divider and the child span the full width,
        // including the space under the avatar column.
        l = getPaddingLeft();
        t += layoutBelowTop(bottomDividerView, t, l, r, Gravity.LEFT);
        layoutBelowTop(childView.getView(), t, l, r, Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Stores the holder and adds its view to this group, so the child is measured and laid out
     * together with the header views.
     */
    public void setChildView(PostItemHolder childView) {
        this.childView = childView;
        addView(childView.getView());
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        this.item = item;

        boolean bindAvatar, hasComment;
        // There are three cases. A comment shows the avatar, the author name and the comment. No
        // comment on a like item shows a heart icon with the author name. Otherwise only the item
        // title shows, with neither avatar nor icon.
        String comment = item.getPlainText();
        if (TextUtils.isEmpty(comment)) {
            hasComment = false;

            // In the case of empty comment we have two possibilities, the first being a like-item
            // and the second meaning a simpler post-item with a title but not comment.
            if (item.isLikeSubtype()) {
                bindAvatar = false;
                setIcon(android.support.v4.content.res.ResourcesCompat.getDrawable(FlipboardApplication.instance.getResources(), R.drawable.actionbar_hearted, null));
                titleTextView.setText(item.getAuthorDisplayName());
            }
            else {
                // If we have no comment but a title use it instead and pretend to be a comment item.
                bindAvatar = false;
                setIcon(null);
                titleTextView.setText(item.title);
            }

            commentTextView.setVisibility(GONE);
        } else {
            hasComment = true;
            bindAvatar = true;
            setIcon(null);

            titleTextView.setText(item.getAuthorDisplayName());
            commentTextView.setText(comment);
            commentTextView.setVisibility(VISIBLE);
        }

        // The referred item hides its own caption while a comment is visible and hides its avatar
        // when a comment exists, so the child does not repeat what the header already shows.
        if (item.refersTo != null) {
            item.refersTo.hideCaptionInAttribution = commentTextView.getVisibility() != GONE;
            item.refersTo.hideAvatar = hasComment;
        }

        bindAvatar(bindAvatar, item.authorImage);
        // The child shows the referred item, not the activity item itself.
        childView.bind(section, item.refersTo);
    }

    /**
     * The default avatar drawable serves as the placeholder during loading and as the image when
     * there is no image or its URL is not valid.
     */
    private void bindAvatar(boolean bindAvatar, Image image) {
        if (bindAvatar) {
            if (image != null && image.hasValidUrl()) {
                ImageLoader.with(getContext()).circleCrop().placeholder(R.drawable.avatar_default).load(image).into(avatarImageView);
            } else {
                avatarImageView.setImageResource(R.drawable.avatar_default);
            }
            avatarImageView.setVisibility(VISIBLE);
        } else {
            avatarImageView.setVisibility(GONE);
        }
    }

    private void setIcon(Drawable icon) {
        // Both text views must carry MarginLayoutParams, or these casts throw. The left margins
        // become itemSpace when there is no icon and itemSpaceSmall when there is one, so the
        // texts sit closer to an icon. The changes apply at the next measure.
        MarginLayoutParams leftParams = (MarginLayoutParams) titleTextView.getLayoutParams();
        MarginLayoutParams rightParams = (MarginLayoutParams) commentTextView.getLayoutParams();

        if (icon == null) {
            leftParams.leftMargin = itemSpace;
            rightParams.leftMargin = itemSpace;
            iconImageView.setVisibility(GONE);
        } else {
            leftParams.leftMargin = itemSpaceSmall;
            rightParams.leftMargin = itemSpaceSmall;
            iconImageView.setVisibility(VISIBLE);
        }

        // Passing null also clears any drawable left from an earlier bind.
        iconImageView.setImageDrawable(icon);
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
    public final View getButtonView(int buttonIndex) {
        // Button lookups and button listeners are forwarded to the child, which owns the buttons.
        return childView.getButtonView(buttonIndex);
    }

    @Override
    public final void setButtonClickListener(int buttonIndex, View.OnClickListener listener) {
        childView.setButtonClickListener(buttonIndex, listener);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        // The same listener also goes to the child, so tapping the referred item acts like tapping
        // the whole entry.
        childView.getView().setOnClickListener(onClickListener);
    }
}
