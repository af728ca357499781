/*
 * Draws one magazine tile for the paginated carousel: a bordered box holding title, byline and an
 * optional promoted label, with an optional description and follow button below it. The carousel
 * sets the box size through setSize and the swipe offset through setPosition. onMeasure sizes the
 * children from that box, and onLayout centers the whole stack vertically. setItem fills the texts
 * and configures the follow button.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.FollowButton;
import flipboard.gui.PositionAwareView;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;

public class PaginatedMagazineTile extends FLViewGroup implements PositionAwareView {
    @Bind(R.id.title) public FLTextView titleView;
    @Bind(R.id.sub_title) public FLTextView subTitleView;
    @Bind(R.id.promoted_label) public FLTextView promotedLabelView;
    @Bind(R.id.description) public FLTextView descriptionView;
    @Bind(R.id.white_border) public View whiteBorderView;
    @Bind(R.id.follow_button) public FollowButton followButtonView;
    /**
     * The tile box size comes from setSize, not from the measure specs. It stays 0 until the
     * carousel sets it.
     */
    private int width;
    private int height;
    /**
     * Horizontal inset of the text inside the border, and the gap between the border's top edge
     * and the title.
     */
    private int itemSpace;
    /**
     * Intrinsic height of the follow check drawable, which onLayout reserves for the follow
     * button.
     */
    private int followCheckHeight;

    public PaginatedMagazineTile(Context context) {
        super(context);
    }

    public PaginatedMagazineTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaginatedMagazineTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        itemSpace = getContext().getResources().getDimensionPixelSize(R.dimen.item_space);
        followCheckHeight = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.follow_check, null).getIntrinsicHeight();
    }

    @Override
    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public final void setPosition(float v) {
        // Fades with distance from the center. Offset 0 gives alpha 1. Offset 0.5 gives 0.5 for
        // the follow button and 0.25 for the description, which always runs 0.25 lower.
        float alpha = 1 - Math.abs(v);
        if (descriptionView != null) {
            descriptionView.setAlpha(alpha - 0.25f);
        }
        if (followButtonView != null) {
            followButtonView.setAlpha(alpha);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = this.width;
        int h = this.height;
        // The border is exactly the box set by setSize; before setSize it measures 0 by 0.
        whiteBorderView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

        // Text inside the box is narrowed by itemSpace on each side and may be as tall as it
        // needs.
        w -= itemSpace * 2;
        titleView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        if (promotedLabelView != null && promotedLabelView.getVisibility() != View.GONE) {
            promotedLabelView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        subTitleView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // Example: a 1000 px spec with no padding, a 600 px box and a 100 px follow button leave
        // the description at most 300 px. A negative remainder is clamped to 0.
        int remainingHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom() - h;
        if (followButtonView != null) {
            followButtonView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            remainingHeight -= followButtonView.getMeasuredHeight();
        }
        if (descriptionView != null) {
            // The description may be wider than the box, up to the box width plus 2 * itemSpace.
            descriptionView.measure(MeasureSpec.makeMeasureSpec(this.width + itemSpace * 2, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(Math.max(0, remainingHeight), MeasureSpec.AT_MOST));
        }
        // The tile takes its full spec size whatever its children measure.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = (r - l) - getPaddingRight();
        int topSpace = getPaddingTop();
        int bottom = b - t - getPaddingBottom();
        // totalHeight is the free space left after reserving the border, the follow check height
        // and a three-line description with its margins; half of it goes above the border.
        // Example: 1000 px of content, a 600 px border, a 50 px check, margins of 20 and 20 and a
        // 40 px line give 1000 - 600 - 50 - 160 = 190, so the border starts 95 px down.
        int totalHeight = bottom - topSpace - getTotalHeightWithMargins(whiteBorderView);
        if (followButtonView != null) {
            totalHeight -= followCheckHeight;
        }
        if (descriptionView != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) descriptionView.getLayoutParams();
            totalHeight -= layoutParams.topMargin + (descriptionView.getLineHeight() * 3);
            totalHeight -= layoutParams.bottomMargin;
        }
        int top = topSpace + (totalHeight / 2);
        top += layoutBelowTop(whiteBorderView, top, left, right, Gravity.CENTER_HORIZONTAL);

        int borderTop = topSpace + (totalHeight / 2);
        // The title and byline are drawn inside the border, starting itemSpace below its top edge.
        int titleTop = borderTop + itemSpace;
        titleTop += layoutBelowTop(titleView, titleTop, left, right, Gravity.CENTER_HORIZONTAL);
        layoutBelowTop(subTitleView, titleTop, left, right, Gravity.CENTER_HORIZONTAL);
        if (promotedLabelView != null && promotedLabelView.getVisibility() != View.GONE) {
            // The label's bottom sits itemSpace above the border's bottom edge.
            int promotedTop = borderTop + whiteBorderView.getMeasuredHeight() - itemSpace;
            layoutAboveBottom(promotedLabelView, promotedTop, left, right, Gravity.CENTER_HORIZONTAL);
        }
        // The description follows the border, and the follow button follows the description.
        top += layoutBelowTop(descriptionView, top, left, right, Gravity.CENTER_HORIZONTAL);
        layoutBelowTop(followButtonView, top, left, right, Gravity.CENTER_HORIZONTAL);
    }

    public void setItem(FeedItem item) {
        titleView.setText(item.getTitle());
        String bio = item.getAuthorDisplayName();
        // A missing or empty author gives an empty byline rather than a formatted one.
        if (bio != null && !bio.isEmpty()) {
            bio = String.format(getResources().getString(R.string.toc_magazine_byline), bio);
        } else {
            bio = "";
        }
        subTitleView.setText(bio);
        if (descriptionView != null) {
            descriptionView.setText(item.getDescription());
        }
        if (followButtonView != null) {
            followButtonView.setSectionLink(new FeedSectionLink(item));
            followButtonView.setInverted(true);
            followButtonView.centerContent();
            followButtonView.setFrom("pagebox");
        }
        // For unsponsored items the label is set to GONE, which makes onMeasure and onLayout skip
        // it.
        if (promotedLabelView != null) {
            if (item.sponsored) {
                promotedLabelView.setText(getResources().getString(R.string.sponsored_title));
                promotedLabelView.setVisibility(View.VISIBLE);
            } else {
                promotedLabelView.setVisibility(View.GONE);
            }
        }
    }
}
