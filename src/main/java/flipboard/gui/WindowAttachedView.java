/*
 * Invisible view that adds itself to its adapter's headerViews when attached to a window and
 * removes itself on detach, so the collection tracks attached instances.
 */
package flipboard.gui;

import android.content.Context;
import android.view.View;

final class WindowAttachedView extends View {
    final DynamicGridAdapter owner;

    public WindowAttachedView(DynamicGridAdapter adapter, Context context) {
        super(context);
        this.owner = adapter;
        setVisibility(INVISIBLE);
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        owner.headerViews.add(this);
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        owner.headerViews.remove(this);
    }
}
