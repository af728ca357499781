/*
 * Shows one post as a number, a title and an excerpt, with the number beside the text on tablet
 * layouts and above it otherwise. setNumber must come before bind, because bind copies the stored
 * number into its text view. onMeasure picks the arrangement and stores it in layout, and onLayout
 * then follows it. The view registers itself for its activity's context menu and tags itself with
 * the bound item.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.section.CoverUtils;
import flipboard.model.FeedItem;
import flipboard.service.Section;

public class PostItemEnumeratedView extends ViewGroup implements PostItemHolder {
    FLStaticTextView titleView;
    FLStaticTextView excerptView;
    FLStaticTextView numberView;
    FeedItem item;
    /**
     * Chosen on each measure and read by onLayout.
     */
    private Layout layout;
    private final int itemSpace;
    private int number;

    public PostItemEnumeratedView(Context context, AttributeSet attr) {
        super(context, attr);
        itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
        if (FlipboardApplication.instance.isPhone()) {
            // Only phones get itemSpace padding on all four sides.
            setPadding(itemSpace, itemSpace, itemSpace, itemSpace);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        titleView = (FLStaticTextView) findViewById(R.id.title);
        excerptView = (FLStaticTextView) findViewById(R.id.excerpt);
        numberView = (FLStaticTextView) findViewById(R.id.post_number);
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        this.item = item;
        setTag(item);
        String itemTitle = CoverUtils.getItemTitle(item);
        titleView.setText(itemTitle);
        excerptView.setText(CoverUtils.getSubtitle(item));
        // Shows the number last passed to setNumber, or 0 if none was; calling setNumber after
        // bind does not update the text.
        numberView.setText(String.valueOf(number));
    }

    public void setNumber(int number) {
        this.number = number;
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
    public final View getButtonView(int index) {
        return null;
    }

    @Override
    public final void setButtonClickListener(int index, OnClickListener listener) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int availableHeight = height;
        int availableWidth = width;
        setMeasuredDimension(width, height);
        // The number is measured without limits so that its natural size can be taken out of the
        // room left for the text.
        numberView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));

        availableWidth -= getPaddingLeft() + getPaddingRight();
        availableHeight -= getPaddingTop() + getPaddingBottom();
        // Example on a non-tablet layout: a height of 400, padding of 16 on each side and a 50 px
        // number leave the title 318 px. With itemSpace 16, a 100 px title then leaves the excerpt
        // 318 - 100 - 16 = 202 px.
        if (FlipboardApplication.instance.isTabletLayout) {
            layout = Layout.numberLeft;
            availableWidth -= numberView.getMeasuredWidth() + itemSpace;
        } else {
            layout = Layout.numberTop;
            availableHeight -= numberView.getMeasuredHeight();
        }
        titleView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST));
        // itemSpace separates the title from the excerpt. The remaining height can reach zero or
        // below on short views, so the excerpt's height limit is kept at zero or above.
        availableHeight -= titleView.getMeasuredHeight() + itemSpace;
        excerptView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(Math.max(0, availableHeight), MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // The number sits at the top-left padding corner in both layouts. The text starts to its
        // right after itemSpace, or directly below it.
        numberView.layout(left, top, left + numberView.getMeasuredWidth(), top + numberView.getMeasuredHeight());
        if (layout == Layout.numberLeft) {
            left += numberView.getMeasuredWidth() + itemSpace;
        } else {
            top += numberView.getMeasuredHeight();
        }
        // top is advanced first and the title is placed to end at it, which puts the title at the
        // old top.
        top += titleView.getMeasuredHeight();
        titleView.layout(left, top - titleView.getMeasuredHeight(), left + titleView.getMeasuredWidth(), top);
        top += itemSpace;
        excerptView.layout(left, top, left + excerptView.getMeasuredWidth(), top + excerptView.getMeasuredHeight());
    }

    /**
     * The two ways the number can be placed relative to the title and excerpt.
     */
    enum Layout {
        numberLeft, numberTop
    }
}
