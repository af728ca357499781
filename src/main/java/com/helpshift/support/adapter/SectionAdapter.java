/*
 * Shows a list of sections as single text rows, one row per section, with no header or footer.
 * Every row shares one click listener, attached at creation. Each bind sets the section's id as
 * the row's tag, so the listener can tell which section was tapped.
 */
package com.helpshift.support.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.support.Section;

import java.util.List;

public final class SectionAdapter extends RecyclerView.Adapter {
    private List<Section> sections;
    private View.OnClickListener clickListener;

    public SectionAdapter(List<Section> sections, View.OnClickListener listener) {
        this.sections = sections;
        this.clickListener = listener;
    }

    @Override
    public final int getItemCount() {
        return sections.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        TextView itemView = (TextView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hs_simple_recycler_view_item, viewGroup, false);
        itemView.setOnClickListener(clickListener);
        return new SectionViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionViewHolder vh = (SectionViewHolder) holder;
        Section currentItem = sections.get(position);
        vh.textView.setText(currentItem.title);
        // Rewritten on every bind so a recycled row never keeps the previous section's id.
        vh.textView.setTag(currentItem.id);
    }
}
