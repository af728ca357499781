/*
 * Posts the container's postFlipTask to the main handler on every pre-draw pass.
 */
package flipboard.app.flipping;

import android.view.ViewTreeObserver;
import flipboard.toolbox.DisplayUtil;

final class PreDrawPostListener implements ViewTreeObserver.OnPreDrawListener {
    final FlipTarget container;

    PreDrawPostListener(FlipTarget container) {
        this.container = container;
    }

    @Override
    public final boolean onPreDraw() {
        DisplayUtil.mainHandler.post(container.postFlipTask);
        // True lets drawing continue. The listener never removes itself.
        return true;
    }
}
