/*
 * Row with a title and an action text that switches between a show-less and an undo state on each
 * click, passing each toggle with its item to a listener if one is set.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.app.R;
import flipboard.model.FeedSectionLink;

/**
 * A single row in the "show less items" list
 */
public class ShowLessItemRow extends LinearLayout {
    @Bind(R.id.show_less_text)
    FLTextView showLessTextView;
    @Bind(R.id.show_less_title)
    FLTextView showLessTitleView;

    /**
     * Title colour as inflated, restored when the row collapses.
     */
    private int defaultTitleColor;
    private ShowLessRowClickListener rowClickListener;

    private FeedSectionLink item;
    /**
     * True after an odd number of clicks; the row starts collapsed.
     */
    private boolean expanded;

    public ShowLessItemRow(Context context) {
        super(context);
    }

    public ShowLessItemRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowLessItemRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must precede reading the title colour, since it fills showLessTitleView.
        ButterKnife.bind(this);
        defaultTitleColor = showLessTitleView.getCurrentTextColor();
    }

    public void setTitle(String title) {
        showLessTitleView.setText(title);
    }

    public void setItem(FeedSectionLink item) {
        this.item = item;
    }

    public void setOnRowClickListener(ShowLessRowClickListener listener) {
        rowClickListener = listener;
    }

    @OnClick
    public void onRowClicked() {
        expanded = !expanded;
        if (expanded) {
            showLessTitleView.setTextColor(getResources().getColor(R.color.show_less_text_color));
            showLessTextView.setText(getResources().getString(R.string.undo_button));
        } else {
            showLessTitleView.setTextColor(defaultTitleColor);
            showLessTextView.setText(getResources().getString(R.string.show_less_title));
        }
        if (rowClickListener != null) {
            // The listener gets the inverse of expanded, so the first click reports false and the
            // undo click reports true; item is null if setItem was never called.
            rowClickListener.onRowToggled(item, !expanded);
        }
    }

}
