/*
 * Holds the search footer's child views, looked up once when the holder is built. footerLayout is
 * a child of the root rather than the root itself, so hiding it still lets noFaqsView show on its
 * own.
 */
package com.helpshift.support.adapter;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.helpshift.R;

public final class SearchFooterViewHolder extends RecyclerView.ViewHolder {
    LinearLayout footerLayout;
    TextView hintText;
    Button reportIssueButton;
    TextView noFaqsView;

    public SearchFooterViewHolder(LinearLayout ll) {
        super(ll);
        this.footerLayout = (LinearLayout) ll.findViewById(R.id.contact_us_view);
        this.hintText = (TextView) ll.findViewById(R.id.contact_us_hint_text);
        this.reportIssueButton = (Button) ll.findViewById(R.id.report_issue);
        this.noFaqsView = (TextView)ll.findViewById(R.id.no_faqs_view);
    }
}
