/*
 * Tap handler for the video view. While the activity is resumed and not finishing, a tap hides a
 * showing media controller or shows it for 5000 ms.
 */
package flipboard.activities;

import flipboard.gui.VideoTapListener;

final class VideoAdActivity$2 implements VideoTapListener {
    final VideoAdActivity activity;

    @Override
    public final void onTouch() {
        if (activity.resumed && !activity.isFinishing())
            if (activity.mediaController.isShowing())
                activity.mediaController.hide();
            else
                activity.mediaController.show(5000);
    }

    VideoAdActivity$2(VideoAdActivity activity) {
        super();
        this.activity = activity;
    }
}
