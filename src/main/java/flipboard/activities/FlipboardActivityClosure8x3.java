/*
 * Timer task that walks the activity's content container, calls dumpPages on every FlipView2
 * descendant through FlipboardActivity$8$3$1, and then logs that the GL dump is done. When
 * scheduled on a Timer, it runs on the timer's thread rather than the main thread.
 */
package flipboard.activities;

import flipboard.app.flipping.FlipView2;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.TimerTask;

final class FlipboardActivityClosure8x3 extends TimerTask {
    final FlipboardActivity$8 parent;

    FlipboardActivityClosure8x3(FlipboardActivity$8 parent) {
        super();
        this.parent = parent;
    }

    @Override
    public final void run() {
        FlipboardUtil.forEachDescendantOfType(this.parent.activity.getContentContainer(), FlipView2.class, new FlipboardActivity$8$3$1(this));
        Log.main.info("Done dumping GL");
    }
}
