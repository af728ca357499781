/*
 * GridView that keeps a string history of its window attach and detach calls. It catches an
 * IllegalArgumentException thrown while detaching and passes a new exception to
 * ExceptionHandler.saveException, with a listener that returns that history. It also measures its
 * height against a very large upper bound, so it takes the height its rows need.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import flipboard.service.HockeyCrashListener;
import net.hockeyapp.android.ExceptionHandler;

public class FLGridView extends GridView {
    // history of attach ("+") and detach ("-") calls, sent along with caught crashes
    String attachDetachLog = "";

    public FLGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachDetachLog += "+";
    }

    @Override
    protected void onDetachedFromWindow() {
        // Appended before calling super so the detach is in the history even when super throws.
        attachDetachLog += "-";
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            // report the swallowed exception together with the attach/detach history
            ExceptionHandler.saveException(new IllegalArgumentException("java.lang.IllegalArgumentException: The observer is null. (caught)"),
                    new HockeyCrashListener() {
                        @Override
                        public String getAdditionalInfo() {
                            String log = attachDetachLog;
                            // Clears the history once it is read, so the next report holds only
                            // calls made after this one.
                            attachDetachLog = "";
                            return "attachDetach: " + log + "\n\n";
                        }
                    });
        }
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // The shift keeps the size within the 30 bits a MeasureSpec leaves for size, since the top
        // two bits hold the mode.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
