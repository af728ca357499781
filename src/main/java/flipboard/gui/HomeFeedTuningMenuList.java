/*
 * Shows a two-row menu for one feed item: a mute row stacked above a report row, separated by an
 * inset horizontal line. Each row fills the width and keeps its natural height. A tap opens
 * SocialHelper's mute options or its flag confirmation for the current section and feedItem. This
 * only happens when the view's context is a FlipboardActivity. The click listener handed to the
 * helper forwards to SimpleCallback.onDismiss. Callers set the public feedItem and section fields
 * and the callback before any tap.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

public class HomeFeedTuningMenuList extends FLViewGroup {
    @Bind(R.id.tuning_mute_row) public View muteRow;
    @Bind(R.id.tuning_mute_source) public FLTextView muteSourceTextView;
    @Bind(R.id.tuning_report_row) View reportRow;

    public FeedItem feedItem;
    public Section section;

    Paint linePaint;

    SimpleCallback listener;

    /**
     * Horizontal inset, in pixels, for both ends of the separator line. It is loaded in
     * onFinishInflate.
     */
    private int itemSpacing;

    public HomeFeedTuningMenuList(Context context) {
        super(context);
    }

    public HomeFeedTuningMenuList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeFeedTuningMenuList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The stroke width equals the display density, so the separator is one dp thick. For example,
     * density 2.0 gives a 2-pixel line.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.hf_tuning_menu_border));
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.item_space_more);
    }

    /**
     * Each row is measured EXACTLY at the full width with an UNSPECIFIED height, so it takes its
     * natural height. The view's height is the two rows' heights with margins added together.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        measureChild(muteRow,
                     MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                     MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        measureChild(reportRow,
                     MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                     MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        setMeasuredDimension(w, getTotalHeightWithMargins(muteRow, reportRow));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();

        int width = (r - l) - paddingRight;

        int top = paddingTop;
        top += layoutBelowTop(muteRow, top, paddingLeft, width, Gravity.CENTER);
        // top already includes the mute row's height from the previous call, so the report row
        // sits directly below it.
        layoutBelowTop(reportRow, top, paddingLeft, width, Gravity.CENTER);
    }

    /**
     * The line lies along the report row's top edge, which is the boundary between the rows. It is
     * inset by itemSpacing at both ends; for example, a width of 720 and a spacing of 24 give a
     * line from x = 24 to 696.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int viewWidth = getRight() - getLeft();
        canvas.drawLine(itemSpacing, reportRow.getTop(), viewWidth - itemSpacing, reportRow.getTop(), linePaint);
    }

    /**
     * If the context is not a FlipboardActivity, the tap does nothing. onDismiss only runs if the
     * helper calls the passed click listener and a callback has been set.
     */
    @OnClick(R.id.tuning_mute_row)
    public void onMuteSource() {
        if (getContext() instanceof FlipboardActivity) {
            SocialHelper.showMuteOptions((FlipboardActivity) getContext(), section, feedItem, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }
            });
        }
    }

    /**
     * Same flow as onMuteSource, except that it asks for confirmation to flag the item as
     * inappropriate.
     */
    @OnClick(R.id.tuning_report_row)
    public void onReport() {
        if (getContext() instanceof FlipboardActivity) {
            SocialHelper.confirmFlagInappropriate((FlipboardActivity) getContext(), section, feedItem, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }
            });
        }
    }

    /**
     * Passing null stops the dismissal notifications; both click callbacks check for null.
     */
    public void setHomeFeedTuningMenuListener(SimpleCallback listener) {
        this.listener = listener;
    }
}
