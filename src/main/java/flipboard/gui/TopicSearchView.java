/*
 * Wraps topic tag views into left-aligned rows, showing at most topicLines rows and hiding the
 * tags that overflow with GONE. setItem appends one TopicTagView per search result, tagged with
 * that result and given the current click listener. onMeasure decides which tags fit and sums the
 * height; onLayout places the visible tags in the same flowing order and stops at the first GONE
 * child.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.model.SearchResultItem;

import java.util.List;

public class TopicSearchView extends FLViewGroup {

    private int itemSpace;
    private View.OnClickListener topicClickListener;
    /**
     * Starts at 0, which hides every child until setTopicLineNumber is called.
     */
    private int topicLines;

    public TopicSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
        applyPadding(context);
    }

    public TopicSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
        applyPadding(context);
    }

    public TopicSearchView(Context context) {
        super(context);

        itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
        applyPadding(context);
    }

    /**
     * Vertical padding reuses item_space, horizontal padding uses search_list_horiz_padding.
     */
    private void applyPadding(Context context) {
        int pad = context.getResources().getDimensionPixelSize(R.dimen.item_space);
        int padHorizontal = context.getResources().getDimensionPixelSize(R.dimen.search_list_horiz_padding);
        setPadding(padHorizontal, pad, padHorizontal, pad);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int line = 1;

        int childCount = getChildCount();
        int width = 0;
        int height = 0;
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            // Only topicLines lines are shown
            if (line > topicLines) {
                child.setVisibility(GONE);
                continue;
            }
            else {
                child.setVisibility(VISIBLE);
            }

            measureChildView(child, widthMeasureSpec, heightMeasureSpec);

            width += getWidthWithMargins(child);
            // Height starts as the first tag plus an itemSpace above and below it; each wrapped
            // row adds its tag's height plus itemSpace.
            if (i == 0) {
                height = getHeightWithMargins(child) + 2 * itemSpace;
            }

            if (width > widthSize - getPaddingLeft() - getPaddingRight()) {
                width = getWidthWithMargins(child);
                height += getHeightWithMargins(child) + itemSpace;
                ++line;

                if (line > topicLines) {
                    // Only topicLines lines are shown
                    height -= getHeightWithMargins(child) + itemSpace;
                    child.setVisibility(GONE);
                    continue;
                }
            }

            // Gap after each shown tag, so the next tag's wrap test includes it.
            width += itemSpace;
        }

        // The width always takes the spec's size, whatever its mode.
        setMeasuredDimension(widthSize, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingStart = getPaddingLeft();
        int paddingEnd = r - l - getPaddingRight();

        int top = getPaddingTop();
        int left = paddingStart;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);

            // Hidden tags all come after the visible ones, so the first GONE child ends the
            // layout.
            if (child.getVisibility() == GONE) {
                break;
            }

            // Same wrap test as onMeasure, since left already holds the gaps added after earlier
            // tags, so rows break at the same tags.
            if (left + getWidthWithMargins(child) > paddingEnd) {
                left = paddingStart;
                top += getHeightWithMargins(child) + itemSpace;
            }

            left += layoutWithVerticalGravity(
                    child,
                    left,
                    top,
                    top + getHeightWithMargins(child),
                    Gravity.CENTER_VERTICAL) + itemSpace;
        }
    }

    public void setItem(List<SearchResultItem> topics) {
        // A null list is ignored; tags are appended to the existing children rather than replacing
        // them.
        if (topics == null) {
            return;
        }

        int size = topics.size();
        for (int i = 0; i < size; ++i) {
            SearchResultItem searchResultItem = topics.get(i);

            TopicTagView topicTagView = new TopicTagView(getContext());
            topicTagView.setTopic(topics.get(i).topic);
            topicTagView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    getResources().getDimensionPixelSize(R.dimen.topic_tag_height)));
            topicTagView.setTag(searchResultItem);
            // The listener is captured when the tag is created; a later setTopicClickListener does
            // not reach tags already added.
            topicTagView.setOnClickListener(topicClickListener);
            addView(topicTagView);
        }
    }

    public void setTopicLineNumber(int topicLines) {
        this.topicLines = topicLines;
    }

    public void setTopicClickListener(View.OnClickListener topicClickListener) {
        this.topicClickListener = topicClickListener;
    }

}
