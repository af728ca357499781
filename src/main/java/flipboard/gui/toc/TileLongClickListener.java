/*
 * Long-press listener shared by all tiles. Unless the device is tilted or its orientation is
 * changing, it runs TileLongClickCallback for each TocDrawerHost ancestor. It returns true in
 * every case, which consumes the press.
 */
package flipboard.gui.toc;

import android.view.View;

import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardUtil;

final class TileLongClickListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View view) {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        if (!flipboardManager.isTilted() && !flipboardManager.isOrientationUpdating()) {
            FlipboardUtil.forEachAncestorOfType(view, TocDrawerHost.class, new TileLongClickCallback(this, view));
        }
        return true;
    }
}
