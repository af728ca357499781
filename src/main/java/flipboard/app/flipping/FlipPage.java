/*
 * Content hosted by a FlipChildView: a backing view and indexed sub-pages that it draws onto a
 * canvas.
 */
package flipboard.app.flipping;

import android.graphics.Canvas;
import android.view.View;

public interface FlipPage {
    int getPageCount();

    int getCurrentPage();

    void setCurrentPage(int page);

    void setNextViewIndex(int nextViewIndex);

    void drawPage(Canvas canvas, int page);

    int getWidth();

    int getHeight();

    View getView();
}
