/*
 * Wraps a view inflated from a layout resource as a post item holder that carries no item: binding
 * and button listeners do nothing, and item and button lookups return null.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * Simple item holder that inflates a view of the given layout.
 */
public final class InflatedItemView implements PostItemHolder {

    final View view;

    public InflatedItemView(Context context, ViewGroup parent, int layout) {
        // Passing false with the parent lets the parent supply layout params without attaching the
        // view to it.
        view = LayoutInflater.from(context).inflate(layout, parent, false);
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        // Do nothing.
    }

    @Override
    public final View getView() {
        return view;
    }

    @Override
    public final FeedItem getItem() {
        return null;
    }

    @Override
    public final View getButtonView(int index) {
        return null;
    }

    @Override
    public final void setButtonClickListener(int index, View.OnClickListener onClickListener) {
        // Do nothing.
    }
}
