package flipboard.gui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import flipboard.activities.BackPressHandler;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Observer;
import flipboard.util.FlipboardUtil;

/**
 * A popover {@link android.widget.PopupWindow} that registers with a {@link FlipboardActivity} for
 * back presses while it is shown.
 */
public final class PopoverWindow extends android.widget.PopupWindow implements BackPressHandler {
    /**
     * Whether the popover should be above/below (0), or left/right of the visible anchor view.
     */
    public int orientation = 0;
    /**
     * Arrow colors for an arrow above or below the anchor when oriented vertically. Ignored for
     * horizontal orientation.
     */
    int topColor, bottomColor;
    /**
     * The anchor view used as the position reference for this popover.
     */
     View anchor;
    /**
     * The frame layout holding the actual visual popover.
     */
     PopoverFrame contentLayout;
    /**
     * The content view to be displayed by the popover.
     */
    public View contentView;
    /**
     * Arrow color when oriented horizontally. Ignored for vertical orientation.
     */
    int sideColor;
    /**
     * The listener for taps on the anchor area while the popover is shown.
     */
    public PopoverClickListener clickListener;
    /**
     * The horizontal base of the triangle.
     */
    int triangleWidth = 40;
    /**
     * Equal to triangular distance from bottom side to the opposite point.
     */
    int triangleHeight = 20;

    /**
     * Fills the whole window so that taps outside the content reach the frame and dismiss it.
     */
    public PopoverWindow(Context context, View anchorView, int layoutResourceId) {
        super(context);
        this.setAnimationStyle(R.style.FLPopover);
        anchor = anchorView;
        contentLayout = new PopoverFrame(this, context, layoutResourceId);
        contentView = contentLayout.popover.contentView;
        // Dims the screen behind the popover.
        this.setBackgroundDrawable(android.support.v4.content.res.ResourcesCompat.getDrawable(anchorView.getResources(), R.drawable.dim_background, null));
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setContentView(contentLayout);
        setOutsideTouchable(true);
    }

    /**
     * Sets the arrow colors for an arrow above, below or beside the anchor.
     */
    public final void setColors(int top, int bottom, int side) {
        topColor = top;
        bottomColor = bottom;
        sideColor = side;
    }

    /**
     * @param width  The width of the triangle, ie. its horizontal base.
     * @param height The height of the triangle, ie. the distance from the base to the tip.
     */
    public final void setTriangleSize(int width, int height) {
        triangleWidth = width;
        triangleHeight = height;
        // Resizes the arrow view already shown as well as the stored size.
        contentLayout.arrow.setSize(triangleWidth, triangleHeight);
    }

    /**
     * Shows the popover on the {@link #anchor} view position in the window.
     */
    public final void show() {
        FlipboardUtil.assertUiThread("FLPopoverWindow:show");
        // The global flag stays true while this popover is shown and is cleared on every dismiss.
        FlipboardManager.instance.flagState = true;
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        // Made focusable only after showing.
        setFocusable(true);
        Context context = DisplayUtil.findActivity(anchor.getContext());
        if (context instanceof FlipboardActivity) {
            ((FlipboardActivity) context).addBackPressedListener(this);
        }

        // Dismisses the popover when the app goes to the background.
        final Observer observer = new Observer() {
            @Override
            public void onNotify(final Object sender, final Object message, final Object hint) {
                if ((AppStateHelper.Message) message == AppStateHelper.Message.BACKGROUNDED) {
                    dismiss();
                }
            }
        };

        AppStateHelper.getInstance().addObserver(observer);

        // Unregisters the background observer on any dismiss, so the observer does not outlive the
        // popover.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AppStateHelper.getInstance().removeObserver(observer);
            }
        });
    }

    @Override
    public final void dismiss() {
        // A normal dismiss also unregisters this popover's back press handler.
        dismissInternal(true);
    }

    private void dismissInternal(boolean resetActivityState) {
        FlipboardUtil.assertUiThread("FLPopoverWindow:dismiss");
        FlipboardManager.instance.flagState = false;
        setFocusable(false);
        super.dismiss();
        // A back press dismisses with false, leaving the handler list alone while the activity is
        // running back press handlers.
        if (resetActivityState) {
            Context context = DisplayUtil.findActivity(anchor.getContext());
            if (context instanceof FlipboardActivity) {
                ((FlipboardActivity) context).removeBackPressedListener(this);
            }
        }
    }

    @Override
    public final String toString() {
        String name = getClass().getName();
        // Gives the simple class name, e.g. "PopoverWindow".
        return name.substring(name.lastIndexOf('.') + 1);
    }

    @Override
    public final boolean onBackPressed() {
        // Consumes the back press only while shown; otherwise the activity handles it.
        boolean shouldConsume = isShowing();
        if (shouldConsume) {
            dismissInternal(false);
        }
        return shouldConsume;
    }
}
