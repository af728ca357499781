/*
 * MediaController that shows itself only while the activity is resumed and not finishing, so it
 * never tries to appear over a closing window. If either show call throws, the Throwable is caught
 * and logged as a warning instead of crashing the activity.
 */
package flipboard.activities;

import android.content.Context;
import android.widget.MediaController;

import flipboard.util.Log;

final class VideoAdActivity$4 extends MediaController {
    final VideoAdActivity activity;

    @Override
    public final void show(int timeout) {
        if (activity.resumed && !activity.isFinishing())
            try {
                super.show(timeout);
            } catch (Throwable t) {
                Log.main.warn("%-e", t);
            }
    }

    @Override
    public final void show() {
        if (activity.resumed && !activity.isFinishing())
            try {
                super.show();
            } catch (Throwable t) {
                Log.main.warn("%-e", t);
            }
    }

    VideoAdActivity$4(VideoAdActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }
}
