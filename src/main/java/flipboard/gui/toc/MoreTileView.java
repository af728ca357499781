/*
 * Draws a tile labelled either with a count of further items or with a plain "more" label, and
 * handles taps on it. setCount stores the number and requests a layout, and onMeasure turns the
 * stored count into the label text, so the text changes on the next measure pass. A tap is ignored
 * while the manager reports the device tilted; otherwise it asks the nearest TocDrawerHost
 * ancestor to show more, or opens the tablet content drawer at a category chosen by the count.
 */
package flipboard.gui.toc;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import flipboard.activities.ContentDrawerTabletActivity;
import flipboard.app.R;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLStaticTextView;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;

public final class MoreTileView extends FLRelativeLayout implements View.OnClickListener {
    private int count;
    protected FLStaticTextView titleView;

    public MoreTileView(Context context) {
        super(context);
        // The tile fills whatever cell it is placed in.
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(getResources().getColor(R.color.more_tile_background));

        this.titleView = new FLStaticTextView(context, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centered horizontally and vertically, so the label sits in the
        // middle of the tile.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.titleView.setLayoutParams(layoutParams);
        // The size is in pixels. The label is 2dp smaller than a regular tile title.
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.toc_tile_title_size) - DisplayUtil.dpToPx(2.0f, context));
        this.titleView.setTextColor(getResources().getColor(R.color.more_tile_text));
        this.titleView.setId(1);
        this.titleView.setPadding(0, 0, 10, 0);
        addView(this.titleView);

        // Added after the title, so the border is drawn over the label and the background.
        View borderView = new View(context);
        borderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        borderView.setBackgroundResource(R.drawable.tile_border);
        addView(borderView);

        setOnClickListener(this);
    }

    final void setCount(int count) {
        this.count = count;
        // Only a layout is requested here; the label itself is rebuilt from count inside
        // onMeasure.
        requestLayout();
    }

    @Override
    public final void onClick(View view) {
        TocDrawerHost host;
        if (!FlipboardManager.instance.isTilted()) {
            host = DisplayUtil.findAncestor(this, TocDrawerHost.class);
            // A null host, or one that cannot show more, falls through to opening the activity.
            if (host != null && host.canShowMore()) {
                host.showMore();
            } else {
                // A positive count opens the toc category, while zero or a negative count opens
                // favorites; the context must be an Activity for the cast below.
                String section = this.count > 0 ? "content_drawer_category_toc" : "content_drawer_category_favorites";
                ContentDrawerTabletActivity.openToCategory((Activity) getContext(), section);
            }
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For a count of 5 the format string receives 5; any count at or below zero shows the
        // plain more label instead.
        if (this.count > 0) {
            this.titleView.setText(Format.format(getResources().getString(R.string.toc_n_more_format), Integer.valueOf(this.count)));
        } else {
            this.titleView.setText(getResources().getString(R.string.more_button));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
