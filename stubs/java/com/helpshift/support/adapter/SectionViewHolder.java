/*
 * Stand-in for the Helpshift support SDK (com.helpshift, not served; a host service):
 * the view holder of a row that is a single TextView.
 */
package com.helpshift.support.adapter;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

public final class SectionViewHolder extends RecyclerView.ViewHolder {
    public final TextView textView;

    public SectionViewHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
