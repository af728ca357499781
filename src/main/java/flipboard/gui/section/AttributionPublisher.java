/*
 * Creates its title and time views in the constructor; bindItem fills them from the item and hides
 * the whole view when both are hidden. Measuring sizes the time first at its own width and gives
 * the title what is left of the row. Layout then places the title and the time, each centred
 * vertically. Colours follow the inverted flag through updateColors.
 */
package flipboard.gui.section;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.TimeFormatter;

/**
 * One row naming the publisher of an item, followed by how long ago it was published.
 */
public class AttributionPublisher extends AttributionBase {
    private final FLLabelTextView timespan;
    /**
     * The time is shown by default; setTimeSpanVisible can turn it off.
     */
    private boolean timeSpanVisible = true;

    public AttributionPublisher(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new FLTextView(context);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);
        timespan = new FLLabelTextView(context);
        addView(timespan);
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        this.section = section;
        this.feedItem = item;
        // updateButtons in the base class reads primaryItem.
        primaryItem = item.getPrimaryItem();
        setTag(item);

        String publisher = CoverUtils.getAttributionSource(item);
        titleView.setText(publisher);
        // An empty or null publisher hides the title.
        titleView.setVisibility(TextUtils.isEmpty(publisher) ? GONE : VISIBLE);
        // Multiplying by 1000L makes the product a long. When the date is hidden the text is left
        // unchanged, but updateTimeSpan hides the view anyway.
        if (!item.hideTimelineDate()) {
            timespan.setText(TimeFormatter.formatTimeAgo(getContext(), item.dateCreated * 1000L));
        }
        // Must run before the visibility check below, which reads the time view's visibility.
        updateTimeSpan();
        // Example: no publisher and a hidden date leave both children GONE, so the whole
        // attribution becomes GONE.
        setVisibility(titleView.getVisibility() == GONE && timespan.getVisibility() == GONE ? GONE : VISIBLE);
        updateColors();
    }

    /** The time is shown only when asked and when the item does not hide its date. */
    public void setTimeSpanVisible(boolean visible) {
        timeSpanVisible = visible;
        updateTimeSpan();
    }

    private void updateTimeSpan() {
        // A null feedItem, before any bind, keeps the time hidden.
        boolean show = timeSpanVisible && feedItem != null && !feedItem.hideTimelineDate();
        timespan.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
        updateColors();
    }

    @Override
    protected void updateColors() {
        super.updateColors();
        timespan.setTextColor(getResources().getColor(inverted ? R.color.text_white : R.color.text_lightgray));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        int available = width - getPaddingLeft() - getPaddingRight();
        if (timespan.getVisibility() != GONE) {
            measureWrapContent(timespan);
            // The time keeps its full width and the title gets the rest minus one spacing; e.g.
            // width 300, padding 10+10, time 60 and spacing 8 leave the title at most 212.
            available -= timespan.getMeasuredWidth() + spacing;
            height = timespan.getMeasuredHeight();
        }
        if (titleView.getVisibility() != GONE) {
            // AT_MOST lets a short title stay narrow, so the time follows right after it; the max
            // keeps the size from going negative when the time fills the row.
            titleView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, available), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, titleView.getMeasuredHeight());
        }
        // Takes the spec's width whatever its mode; the height is that of the taller visible
        // child, without padding.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int height = b - t;
        if (titleView.getVisibility() != GONE) {
            // Each child is centred in the view's height on its own, so texts of different heights
            // share a middle line.
            int top = (height - titleView.getMeasuredHeight()) / 2;
            titleView.layout(x, top, x + titleView.getMeasuredWidth(), top + titleView.getMeasuredHeight());
            x += titleView.getMeasuredWidth() + spacing;
        }
        if (timespan.getVisibility() != GONE) {
            int top = (height - timespan.getMeasuredHeight()) / 2;
            timespan.layout(x, top, x + timespan.getMeasuredWidth(), top + timespan.getMeasuredHeight());
        }
    }
}
