/*
 * Zero-argument function that returns the section's sidebar observable each time it is called.
 */
package flipboard.gui.section;

import rx.functions.Func0;

final class SectionFragment$13 implements Func0 {
    final SectionFragment fragment;

    SectionFragment$13(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object call() {
        return this.fragment.section.observeSidebar();
    }
}
