/*
 * Lays out a title, either text or an image, followed by a drop arrow on one horizontal line, each
 * vertically centred. onFinishInflate finds the three children by id, onMeasure sizes the title so
 * it fits beside the arrow and shrinks oversized text down to a minimum size, and onLayout places
 * the children using those measured sizes. The text title is used when it is VISIBLE; otherwise
 * the image title is measured and placed in its slot.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.util.FlipboardUtil;

/**
 * This view displays a section title and an optional arrow
 */
public class SectionTitleView extends ViewGroup {
    /**
     * Lower bound, in pixels, for the shrunk title text size.
     */
    private final int minimumTitleSize;

    private View titleView;
    private View titleImageView;
    private View dropArrowView;

    public SectionTitleView(Context context) {
        this(context, null);
    }

    public SectionTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        minimumTitleSize = getResources().getDimensionPixelSize(R.dimen.header_title_minimum);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.header_title);
        titleImageView = findViewById(R.id.header_title_image);
        dropArrowView = findViewById(R.id.header_drop_arrow);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightOfView = height - getPaddingBottom() - getPaddingTop();
        // Floored at zero so a height spec smaller than the vertical padding cannot give children
        // a negative size.
        int textViewHeight = Math.max(0, heightOfView);
        // Children may be at most the inner height but can be shorter.
        int wrapContentHeight = MeasureSpec.makeMeasureSpec(textViewHeight, MeasureSpec.AT_MOST);

        int dropArrowWidth;
        if (dropArrowView.getVisibility() != GONE) {
            dropArrowView.measure(widthMeasureSpec, wrapContentHeight);
        }
        // The horizontal padding is folded into the arrow width, so this is the space the title
        // must leave free. Example: width 400, arrow 30, padding 10 and 10 gives maxTextViewWidth
        // 350.
        dropArrowWidth = dropArrowView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        int dropArrowHeight = dropArrowView.getMeasuredHeight();
        int maxTextViewWidth = width - dropArrowWidth;

        int computedWidth;
        if (titleView.getVisibility() == View.VISIBLE) {
            // Measures the text at its natural width first, with no width limit, to detect
            // overflow.
            titleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), wrapContentHeight);
            if (titleView.getMeasuredWidth() > maxTextViewWidth) {
                // The title view must implement TextHost, or this cast throws.
                TextHost textHost = (TextHost) titleView;
                // Shrinks the text in proportion to the overflow. Example: size 40, room 300,
                // natural width 400 gives 30, raised to minimumTitleSize if it falls below that.
                int textSize = Math.max((int) (((double) textHost.getTextSize() * maxTextViewWidth) / titleView.getMeasuredWidth()), minimumTitleSize);
                textHost.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                // Re-measured with at most the free width, so the measured width cannot exceed it
                // even when the minimum text size still overflows.
                titleView.measure(MeasureSpec.makeMeasureSpec(maxTextViewWidth, MeasureSpec.AT_MOST), wrapContentHeight);
            }
            computedWidth = titleView.getMeasuredWidth() + dropArrowWidth;
        } else {
            titleImageView.measure(MeasureSpec.makeMeasureSpec(maxTextViewWidth, MeasureSpec.AT_MOST), wrapContentHeight);
            computedWidth = titleImageView.getMeasuredWidth() + dropArrowWidth;
        }

        // An exact spec wins; otherwise the width is title plus arrow plus padding and the height
        // is the arrow's measured height.
        int measuredWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? width : computedWidth;
        int measuredHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? height : dropArrowHeight;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        int leftWithPadding = paddingLeft;
        // Right edge in the view's own coordinates, inset by the right padding.
        int rightWithPadding = right - left - paddingRight;
        int myHeight = bottom - top;

        if (titleView.getVisibility() == View.VISIBLE) {
            // Centres the child vertically; an odd leftover pixel rounds toward the top.
            int titleChildTop = (myHeight - titleView.getMeasuredHeight()) / 2;
            // In right-to-left layouts the title sits against the right padding edge and
            // leftWithPadding is not advanced.
            if (FlipboardUtil.isRtlLayout()) {
                titleView.layout(rightWithPadding - titleView.getMeasuredWidth(), titleChildTop, rightWithPadding, titleChildTop + titleView.getMeasuredHeight());
            } else {
                titleView.layout(leftWithPadding, titleChildTop, leftWithPadding + titleView.getMeasuredWidth(), titleChildTop + titleView.getMeasuredHeight());
                // Moves the arrow's start to just after the title.
                leftWithPadding += titleView.getMeasuredWidth();
            }
        } else {
            int titleImageChildTop = (myHeight - titleImageView.getMeasuredHeight()) / 2;
            if (FlipboardUtil.isRtlLayout()) {
                titleImageView.layout(rightWithPadding - titleImageView.getMeasuredWidth(), titleImageChildTop, rightWithPadding, titleImageChildTop + titleImageView.getMeasuredHeight());
            } else {
                titleImageView.layout(leftWithPadding, titleImageChildTop, leftWithPadding + titleImageView.getMeasuredWidth(), titleImageChildTop + titleImageView.getMeasuredHeight());
                leftWithPadding += titleImageView.getMeasuredWidth();
            }
        }
        if (dropArrowView.getVisibility() != GONE) {
            int arrowTop = (myHeight - dropArrowView.getMeasuredHeight()) / 2;
            // The arrow starts at leftWithPadding, which is just after the title in left-to-right
            // layouts and at the left padding in right-to-left ones.
            dropArrowView.layout(leftWithPadding, arrowTop, leftWithPadding + dropArrowView.getMeasuredWidth(), arrowTop + dropArrowView.getMeasuredHeight());
        }
    }
}
