/*
 * Shows text options as single rows, each labelled from a string resource or from plain text. All
 * rows share one click listener set at creation. Each bind tags the row with its position, so the
 * listener gets an index into the option list rather than an id.
 */
package com.helpshift.support.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.support.model.TextOption;

import java.util.List;

public final class TextOptionAdapter extends RecyclerView.Adapter {
    /**
     * Read on every count and bind, so the rows follow whatever this list holds at layout time.
     */
    private List<TextOption> items;
    private View.OnClickListener clickListener;

    public TextOptionAdapter(List<TextOption> items, View.OnClickListener listener) {
        this.items = items;
        clickListener = listener;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        TextView itemView = (TextView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hs__simple_list_item_1, viewGroup, false);
        itemView.setOnClickListener(clickListener);
        return new TextItemViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextItemViewHolder vh = (TextItemViewHolder) holder;
        TextOption currentItem = items.get(position);
        String text;
        // A non-zero resource id takes precedence over the plain text
        if (currentItem.getTextResId() != 0) {
            // The resource is resolved at bind time through the row view's own resources.
            text = vh.textView.getResources().getString(currentItem.getTextResId());
        } else {
            text = currentItem.getText();
        }
        vh.textView.setText(text);
        // The tag is an Integer position, so a listener must index into the same list this adapter
        // holds.
        vh.textView.setTag(position);
    }
}
