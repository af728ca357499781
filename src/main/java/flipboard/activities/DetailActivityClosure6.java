/*
 * Single-tap listener for the zoomable image view that closes the detail activity once a tap is
 * confirmed.
 */
package flipboard.activities;

final class DetailActivityClosure6 implements it.sephiroth.android.library.imagezoom.ImageViewTouch.OnImageViewTouchSingleTapListener {
    final DetailActivity activity;

    DetailActivityClosure6(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSingleTapConfirmed() {
        this.activity.finish();
    }
}
