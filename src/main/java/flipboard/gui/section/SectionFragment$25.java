/*
 * On a flip that asks to load more, it requests the section's next page and shows the loading
 * state. On phones only, it also ends the flip in progress. Other messages are ignored, so this
 * can subscribe to the whole event stream.
 */
package flipboard.gui.section;

import android.os.Bundle;

import flipboard.app.FlipboardApplication;
import flipboard.app.flipping.FlipEvent;
import flipboard.app.flipping.FlipTarget;
import flipboard.app.flipping.FlipUtil;
import rx.functions.Action1;

final class SectionFragment$25 implements Action1 {

    final SectionFragment fragment;
    final FlipTarget flipper;

    SectionFragment$25(SectionFragment sectionFragment, FlipTarget flipView) {
        this.fragment = sectionFragment;
        this.flipper = flipView;
    }

    @Override
    public final void call(Object event) {
        if (((FlipEvent) event).message == FlipUtil.Message.FLIP_NEXT_TO_LOAD_MORE) {
            fragment.section.loadPageWithKey(true, (String) null, (Bundle) null);
            fragment.setLoading(true);
            if (FlipboardApplication.instance.isPhone()) {
                flipper.endFlip();
            }
        }
    }
}
