/*
 * Click listener the view binder puts on the comment count text; the DebouncingOnClickListener
 * base passes clicks through doClick, which calls onSocialCommentClick on the bound bar.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class ItemActionBar$$ViewBinder$3 extends DebouncingOnClickListener {
    final ItemActionBar$$ViewBinder binder;
    final ItemActionBar bar;

    ItemActionBar$$ViewBinder$3(ItemActionBar$$ViewBinder binder, final ItemActionBar target) {
        super();
        this.binder = binder;
        this.bar = target;
    }

    @Override
    public final void doClick(View view) {
        bar.onSocialCommentClick();
    }
}
