package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The app's spinner. Indeterminate by default; setProgressPercent turns it into a pie that fills
 * with the progress (BusyIndicatorDrawable).
 */
public class FLBusyView extends ProgressBar {

    private BusyIndicatorDrawable progressDrawable;

    public FLBusyView(Context context) {
        super(context);
    }

    public FLBusyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLBusyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the given progress, from 0 to 1.
     */
    public void setProgressPercent(float percent) {
        if (progressDrawable == null) {
            progressDrawable = new BusyIndicatorDrawable(this);
            setIndeterminate(false);
            setProgressDrawable(progressDrawable);
            setMax(10000);
        }
        setVisibility(VISIBLE);
        setProgress((int) (Math.max(0f, Math.min(1f, percent)) * 10000));
        progressDrawable.setLevel(getProgress());
        invalidate();
    }
}
