package flipboard.app.flipping;

import android.graphics.Canvas;
import android.view.View;

public interface FlipPage {
    int getPageCount();

    int getCurrentPage();

    void setCurrentPage(int i);

    void setNextViewIndex(int i);

    void drawPage(Canvas canvas, int i);

    int getWidth();

    int getHeight();

    View getView();
}
