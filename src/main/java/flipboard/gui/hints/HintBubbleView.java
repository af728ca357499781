package flipboard.gui.hints;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.DisplayUtil;

/**
 * View positioning a hint's content above or below an anchor view.
 */
public final class HintBubbleView extends ViewGroup {
    private View anchorView;
    private View contentView;
    private final int spacing;

    public HintBubbleView(Context context) {
        super(context);
        // Gap between the anchor and the content, and also the margin at the screen edges.
        spacing = context.getResources().getDimensionPixelSize(R.dimen.item_space);
    }

    /**
     * Show the hint bubble over the given activity, anchored to the given view and containing the given content.
     *
     * @param activity the activity.
     * @param anchor the view to anchor to.
     * @param content the content view.
     */
    public void show(Activity activity, View anchor, View content) {
        anchorView = anchor;
        contentView = content;
        // Anchor and content must be set before the view is attached, because measure and layout
        // read both.
        addView(content);
        activity.addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int myWidth = MeasureSpec.getSize(widthMeasureSpec);
        int myHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(myWidth, myHeight);

        // Measure the hint contents.
        int contentWidth = Math.min(
                myWidth - spacing * 2,
                getResources().getDimensionPixelSize(R.dimen.education_hint_max_width));
        // Keeps the content within one half of the screen minus the anchor's half-height, so it
        // fits on either side of the anchor.
        int contentHeight = myHeight / 2 - spacing * 2 - anchorView.getMeasuredHeight() / 2;
        contentView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // Index 1 is the anchor's vertical position, compared against this view's height.
        int[] anchorViewLocation = DisplayUtil.getLocation(anchorView);
        int hintTop;
        if (anchorViewLocation[1] < height / 2) {
            // Anchor the hint below the view if the view is in the top half.
            hintTop = anchorViewLocation[1] + anchorView.getMeasuredHeight() + spacing;
        } else {
            // Anchor the hint above the view if the view is in the bottom half.
            hintTop = anchorViewLocation[1] - spacing - contentView.getMeasuredHeight();
        }
        // Horizontally center the hint.
        int hintLeft = (width - contentView.getMeasuredWidth()) / 2;
        contentView.layout(hintLeft, hintTop, hintLeft + contentView.getMeasuredWidth(),
                hintTop + contentView.getMeasuredHeight());
    }

    /**
     * Dismiss the hint bubble, fading it out before removing it.
     */
    public void dismiss() {
        // Fades out over 300 ms; removal is posted with the same delay so the view is not removed
        // mid-fade.
        animate().alpha(0.0f).setDuration(300).start();
        FlipboardManager.instance.postToMainThreadDelayed(new HintRemover(this), 300);
    }
}
