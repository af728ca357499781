/*
 * Shows a list of FAQs as single text rows in a RecyclerView, one row per list entry, with no
 * header or footer. Every row shares one click listener, attached when the row is created. Each
 * bind stores the FAQ's id as the row's tag, so that listener can tell which FAQ was tapped.
 */
package com.helpshift.support.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.support.Faq;

import java.util.List;

public final class FaqAdapter extends RecyclerView.Adapter{
    private List<Faq> faqs;
    private View.OnClickListener clickListener;

    public FaqAdapter(List<Faq> faqs, View.OnClickListener listener) {
        this.faqs = faqs;
        this.clickListener = listener;
    }

    @Override
    public final int getItemCount() {
        return faqs.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        TextView itemView = (TextView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hs_simple_recycler_view_item, viewGroup, false);
        itemView.setOnClickListener(clickListener);
        return new FaqViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FaqViewHolder vh = (FaqViewHolder) holder;
        Faq currentItem = faqs.get(position);
        vh.textView.setText(currentItem.title);
        // The tag is rewritten on every bind so a recycled row never keeps the id of the FAQ it
        // showed before.
        vh.textView.setTag(currentItem.id);
    }
}
