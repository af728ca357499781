/*
 * A scrubber row: a seek bar between two labels, a loading spinner, a compose button pinned right
 * and an audio control at the left. Progress runs 0 to 10000 and maps linearly to page indices 0
 * to numberOfPages - 1 both ways. setPosition moves the thumb for a page, while a drag reports
 * each newly reached page to the listener and then idle when the touch ends. Measuring gives the
 * seek bar one dot width per page within the free width. Layout centres labels and bar between the
 * reserved sides, and each child vertically in a bottom-aligned row.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLLabelTextView;
import flipboard.service.audio.FLAudioManager;
import flipboard.toolbox.DisplayUtil;
import flipboard.util.FlipboardUtil;

public class SectionScrubber extends ViewGroup implements SeekBar.OnSeekBarChangeListener {
    FLLabelTextView leftLabel;
    FLLabelTextView rightLabel;
    SeekBar seekBar;
    View composeView = null;
    View audioView = null;
    /**
     * Page count used to map progress to pages; starts at 5 until setNumberOfPages changes it.
     */
    int numberOfPages = 5;
    private ScrubberListener listener = null;
    /**
     * Last page set or reached by dragging; onProgressChanged compares against it so each page is
     * reported once.
     */
    int position = 0;
    /**
     * Tallest child or seek bar height from the last measure, exposed by getMeasuredChildHeight.
     */
    private int measuredChildHeight = 0;

    public SectionScrubber(Context context) {
        super(context);
    }

    public SectionScrubber(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SectionScrubber(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.leftLabel = (FLLabelTextView) findViewById(R.id.section_scrubber_left_label);
        this.rightLabel = (FLLabelTextView) findViewById(R.id.section_scrubber_right_label);
        this.seekBar = (SeekBar) findViewById(R.id.section_scrubber);
        this.seekBar.setOnSeekBarChangeListener(this);
        // This maximum must match the 10000 that onProgressChanged divides progress by.
        this.seekBar.setMax(10000);
        this.spinner = (FLBusyView) findViewById(R.id.section_scrubber_spinner);
        this.composeView = findViewById(R.id.section_scrubber_compose);
        this.audioView = findViewById(R.id.section_scrubber_audio);
    }

    public final void hideLabels() {
        // Both labels are hidden together; only the left one's visibility is checked.
        if (this.leftLabel.getVisibility() != View.GONE) {
            this.leftLabel.setVisibility(View.GONE);
            this.rightLabel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        this.measuredChildHeight = 0;
        // Unspecified, letting children take their natural size.
        int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (this.leftLabel.getVisibility() != View.GONE) {
            this.leftLabel.measure(unspecifiedSpec, unspecifiedSpec);
            this.rightLabel.measure(unspecifiedSpec, unspecifiedSpec);
        }
        if (this.composeView.getVisibility() != View.GONE) {
            this.composeView.measure(unspecifiedSpec, unspecifiedSpec);
        }
        // The spinner is a square matching the compose view's height.
        int spinnerSpec = View.MeasureSpec.makeMeasureSpec(this.composeView.getMeasuredHeight(), View.MeasureSpec.EXACTLY);
        this.spinner.measure(spinnerSpec, spinnerSpec);
        // Width of compose plus spinner, reserved once on each side of the row so the middle stays
        // centred.
        int actionsWidth = this.composeView.getMeasuredWidth() + this.spinner.getMeasuredWidth();
        this.audioView.measure(unspecifiedSpec, unspecifiedSpec);
        this.measuredChildHeight = Math.max(this.spinner.getMeasuredHeight(), this.composeView.getMeasuredHeight());
        this.measuredChildHeight = Math.max(this.measuredChildHeight, this.audioView.getMeasuredHeight());
        this.measuredChildHeight = Math.max(this.measuredChildHeight, this.rightLabel.getMeasuredHeight());
        int sideWidth = actionsWidth + (getResources().getDimensionPixelSize(R.dimen.item_space) * 2);
        // Example: width 1080, labels 60 each, compose and spinner 100 each, item_space 10. Then
        // sideWidth = 220 and remainingWidth = 1080 - 120 - 440 = 520, and the bar's limit is 520
        // minus item_space_mini.
        int remainingWidth = ((size - this.leftLabel.getMeasuredWidth()) - this.rightLabel.getMeasuredWidth()) - (sideWidth * 2);
        int maxSeekBarWidth = remainingWidth - getResources().getDimensionPixelSize(R.dimen.item_space_mini);
        // The seek bar's height comes from its layout params, so they must hold an exact pixel
        // height, not MATCH_PARENT or WRAP_CONTENT, which are negative.
        int seekBarHeight = this.seekBar.getLayoutParams().height;
        this.measuredChildHeight = Math.max(this.measuredChildHeight, seekBarHeight);
        // One dot per page, limited to the width left between the labels.
        this.seekBar.measure(View.MeasureSpec.makeMeasureSpec(Math.min(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.scrub_graydot_single, null).getMinimumWidth() * this.numberOfPages, maxSeekBarWidth), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(seekBarHeight, View.MeasureSpec.EXACTLY));
        // The scrubber takes the full width and the height offered by the parent;
        // measuredChildHeight is only reported, not used for its own size.
        setMeasuredDimension(size, View.MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int childCount = getChildCount();
        int maxChildHeight = 0;
        // The row height used for vertical centring is the tallest measured child.
        for (int childIndex = childCount - 1; childIndex >= 0; childIndex--) {
            maxChildHeight = Math.max(getChildAt(childIndex).getMeasuredHeight(), maxChildHeight);
        }
        int actionsWidth = this.composeView.getMeasuredWidth() + this.spinner.getMeasuredWidth();
        // The audio control is placed at x = left, taken from the layout arguments.
        int[] audioBounds = centerVertically(this.audioView, maxChildHeight, height);
        this.audioView.layout(left, audioBounds[0], this.audioView.getMeasuredWidth() + left, audioBounds[1]);
        // Example: width 1080, actions 200, labels 60 each, seek bar 400, item_space 10. Then
        // leftLabelX = 200 + left + (1080 - 400 - 520 - 20) / 2 = 270 + left, which centres labels
        // and bar between the reserved sides.
        int leftLabelX = actionsWidth + left + ((((width - (actionsWidth * 2)) - ((this.leftLabel.getMeasuredWidth() + this.seekBar.getMeasuredWidth()) + this.rightLabel.getMeasuredWidth())) - (getResources().getDimensionPixelSize(R.dimen.item_space) * 2)) / 2);
        if (this.leftLabel.getVisibility() != View.GONE) {
            int[] leftLabelBounds = centerVertically(this.leftLabel, maxChildHeight, height);
            this.leftLabel.layout(leftLabelX, leftLabelBounds[0], this.leftLabel.getMeasuredWidth() + leftLabelX, leftLabelBounds[1]);
        }
        // The seek bar and right label follow with item_space gaps, adding the label widths even
        // when a label is gone.
        int seekBarX = leftLabelX + this.leftLabel.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.item_space);
        int[] seekBarBounds = centerVertically(this.seekBar, maxChildHeight, height);
        this.seekBar.layout(seekBarX, seekBarBounds[0], this.seekBar.getMeasuredWidth() + seekBarX, seekBarBounds[1]);
        int rightLabelX = seekBarX + this.seekBar.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.item_space);
        if (this.rightLabel.getVisibility() != View.GONE) {
            int[] rightLabelBounds = centerVertically(this.rightLabel, maxChildHeight, height);
            this.rightLabel.layout(rightLabelX, rightLabelBounds[0], this.rightLabel.getMeasuredWidth() + rightLabelX, rightLabelBounds[1]);
        }
        // The spinner follows the right label after an item_space_mini gap.
        int spinnerX = rightLabelX + this.rightLabel.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.item_space_mini);
        int[] spinnerBounds = centerVertically(this.spinner, maxChildHeight, height);
        this.spinner.layout(spinnerX, spinnerBounds[0], this.spinner.getMeasuredWidth() + spinnerX, spinnerBounds[1]);
        if (this.composeView.getVisibility() != View.GONE) {
            int[] composeBounds = centerVertically(this.composeView, maxChildHeight, height);
            // Compose is pinned to the right edge, apart from the chain above.
            this.composeView.layout(right - this.composeView.getMeasuredWidth(), composeBounds[0], right, composeBounds[1]);
        }
    }

    // Returns the top and bottom of the view centered within a row of maxHeight aligned to the bottom.
    private static int[] centerVertically(View view, int maxHeight, int height) {
        // Example: height 100, maxHeight 60, view 40. Then bottom = 100 - 10 = 90 and top = 50,
        // centring the view in the 60-pixel band at the bottom.
        int viewBottom = height - ((maxHeight - view.getMeasuredHeight()) / 2);
        return new int[]{viewBottom - view.getMeasuredHeight(), viewBottom};
    }

    FLBusyView spinner = null;

    @Override // android.view.View
    public boolean isOpaque() {
        // Reporting not opaque makes the views behind the scrubber get drawn.
        return false;
    }

    public void setNumberOfPages(int numberOfPages) {
        FlipboardUtil.assertUiThread("SectionScrubber:setNumberOfPages");
        if (numberOfPages != this.numberOfPages) {
            this.numberOfPages = numberOfPages;
            // A new page count changes the seek bar's measured width, so it needs a new layout.
            // The thumb is re-placed for the same page on the new scale.
            this.seekBar.requestLayout();
            setPosition(this.position);
        }
    }

    public final void setPosition(int position) {
        FlipboardUtil.assertUiThread("SectionScrubber:setPosition");
        // Example: 5 pages, position 2 gives 2 / 4 * 10000 = 5000.
        this.seekBar.setProgress(Math.round(1.0f * position / (this.numberOfPages - 1) * this.seekBar.getMax()));
        this.position = position;
    }

    public void setLoading(boolean loading) {
        FlipboardUtil.assertUiThread("SectionScrubber:setLoading");
        if (loading) {
            this.spinner.setVisibility(View.VISIBLE);
        } else {
            // Invisible, so the spinner keeps its space and the layout does not move.
            this.spinner.setVisibility(View.INVISIBLE);
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Example: 5 pages, progress 6300 gives 4 / 10000 * 6300 = 2.52, rounded to page 3.
            int page = (int) Math.round(1.0d * (this.numberOfPages - 1) / 10000.0d * progress);
            // Position changes only while a listener is attached, and the listener hears page
            // changes rather than every progress step.
            if (this.listener != null && page != this.position) {
                this.position = page;
                this.listener.onScrubberPositionChanged(this.position);
            }
        }
    }

    public int getMeasuredChildHeight() {
        return this.measuredChildHeight;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (this.listener != null) {
            // Lifting the finger reports idle to the listener whether or not the page changed.
            this.listener.onFlipIdle();
        }
    }

    public void setScrubberListener(ScrubberListener listener) {
        this.listener = listener;
    }

    public final void updateAudioControl() {
        if (FLAudioManager.instance != null) {
            FLAudioManager.log.debug("updateAudioControl in Scrubber %s - %s", FLAudioManager.instance, Boolean.valueOf(FLAudioManager.instance.isPlaying()));
        }
        if (FLAudioManager.instance == null || !FLAudioManager.instance.isPlaying()) {
            // 4 and 0 are View.INVISIBLE and View.VISIBLE, so a hidden audio control keeps its
            // space.
            DisplayUtil.setVisibility(this.audioView, 4);
        } else {
            DisplayUtil.setVisibility(this.audioView, 0);
        }
    }
}
