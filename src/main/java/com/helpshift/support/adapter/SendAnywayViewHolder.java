/*
 * Holds the send-anyway footer row. footerLayout is the row's root itself, so hiding it hides the
 * whole footer, button included.
 */
package com.helpshift.support.adapter;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.helpshift.R;

public final class SendAnywayViewHolder extends RecyclerView.ViewHolder {

    LinearLayout footerLayout;
    Button sendAnywayButton;

    public SendAnywayViewHolder(LinearLayout ll) {
        super(ll);
        this.footerLayout = ll;
        this.sendAnywayButton = (Button) ll.findViewById(R.id.send_anyway_button);
    }
}
