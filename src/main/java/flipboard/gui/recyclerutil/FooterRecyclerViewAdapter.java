/*
 * Adds one position after the content for the footer. Each RecyclerView callback goes to a content
 * method or a footer method, chosen by comparing the position with getContentItemCount. Because
 * the footer comes last, content positions pass through unchanged.
 */
package flipboard.gui.recyclerutil;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter whose content items are followed by one footer item. Subclasses give the
 * content items and the footer; positions passed to the content methods are content positions.
 */
public abstract class FooterRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Integer.MIN_VALUE marks the footer, so a content view type equal to it would get a footer
     * holder in onCreateViewHolder.
     */
    static final int VIEW_TYPE_FOOTER = Integer.MIN_VALUE;

    public abstract int getContentItemCount();

    public abstract int getContentItemViewType(int position);

    public abstract VH onCreateContentViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindContentViewHolder(VH holder, int position);

    public abstract VH onCreateFooterViewHolder(ViewGroup parent);

    /**
     * Empty by default, for footers that need no binding.
     */
    public void onBindFooterViewHolder(VH holder) {
    }

    @Override
    public int getItemCount() {
        // The footer is counted even with no content: 0 content items give 1 item, with the footer
        // at position 0.
        return getContentItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getContentItemCount() ? VIEW_TYPE_FOOTER : getContentItemViewType(position);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == VIEW_TYPE_FOOTER ? onCreateFooterViewHolder(parent) : onCreateContentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Example: with 3 content items, positions 0 to 2 bind as content and position 3 binds as
        // the footer.
        if (position == getContentItemCount()) {
            onBindFooterViewHolder(holder);
        } else {
            onBindContentViewHolder(holder, position);
        }
    }
}
