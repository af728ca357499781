/*
 * Callback passed to FlipboardUtil.forEachDescendantOfType; it casts each view it receives to
 * FlipView2 and tells it to dump its pages.
 */
package flipboard.activities;

import flipboard.app.flipping.FlipView2;
import flipboard.util.Callback;

final class FlipboardActivity$8$3$1 implements Callback {
    final FlipboardActivityClosure8x3 parent;

    FlipboardActivity$8$3$1(FlipboardActivityClosure8x3 parent) {
        this.parent = parent;
    }

    @Override
    public final void accept(Object view) {
        ((FlipView2) view).dumpPages();
    }
}
