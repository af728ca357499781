/*
 * Single-page FlipPage adapter around one view, with sizes taken from that view.
 */
package flipboard.app.flipping;

import android.graphics.Canvas;
import android.view.View;

public final class ViewPage implements FlipPage {
    private View view;

    public ViewPage(View view) {
        this.view = view;
    }

    @Override
    public final int getPageCount() {
        // Returns 0, not 1, and setCurrentPage and setNextViewIndex do nothing.
        return 0;
    }

    @Override
    public final int getCurrentPage() {
        return 0;
    }

    @Override
    public final void setCurrentPage(int page) {
    }

    @Override
    public final void setNextViewIndex(int nextViewIndex) {
    }

    /**
     * The page index is ignored: the whole view is drawn.
     */
    @Override
    public final void drawPage(Canvas canvas, int page) {
        view.draw(canvas);
    }

    @Override
    public final int getWidth() {
        return view.getWidth();
    }

    @Override
    public final int getHeight() {
        return view.getHeight();
    }

    @Override
    public final View getView() {
        return view;
    }
}
