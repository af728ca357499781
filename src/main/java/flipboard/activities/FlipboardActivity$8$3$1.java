package flipboard.activities;

import flipboard.app.flipping.FlipView2;
import flipboard.util.Callback2;

final class FlipboardActivity$8$3$1 implements Callback2 {
    final FlipboardActivityClosure8x3 parent;

    FlipboardActivity$8$3$1(FlipboardActivityClosure8x3 act) {
        parent = act;
    }

    @Override
    public final void accept(Object obj) {
        ((FlipView2) obj).dumpPages();
    }
}
