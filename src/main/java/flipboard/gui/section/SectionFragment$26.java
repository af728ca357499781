/*
 * Subscriber for pagination results that only handles errors. Each error is wrapped in a runtime
 * exception whose message starts with the error's class name and is reported as a warning, with
 * the original as cause.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.toolbox.Format;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.util.FlipboardUtil;

import java.util.List;

final class SectionFragment$26 extends SimpleSubscriber<List<FeedItem>> {

    final SectionFragment fragment;

    SectionFragment$26(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void onError(Throwable e) {
        FlipboardUtil.reportError(new RuntimeException(Format.format("%s during pagination", e.getClass().getSimpleName()), e), FlipboardUtil.ErrorSeverity.WARNING, null);
    }
}
