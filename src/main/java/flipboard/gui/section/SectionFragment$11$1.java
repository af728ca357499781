/*
 * Callback for an empty reload that ignores its argument and switches to the main thread to show
 * the maintenance dialog.
 */
package flipboard.gui.section;

import flipboard.util.Callback;

final class SectionFragment$11$1 implements Callback<Object> {
    final SectionFragment$11 parent;

    SectionFragment$11$1(SectionFragment$11 parent) {
        this.parent = parent;
    }

    @Override
    public final void accept(Object target) {
        parent.fragment.flipboardManager.runOnMainThread(new SectionFragment$11$1$1(this));
    }
}
