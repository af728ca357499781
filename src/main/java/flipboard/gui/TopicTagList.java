/*
 * Lays out a list of section links as rows of topic tags, one TopicTagRow child per row, stacked
 * from top to bottom. Each measure pass throws away all children and rebuilds the rows: a row
 * takes the remaining topics, measures itself at full width and hands back the ones that did not
 * fit, until none remain or maxRows is reached. Gravity, which Barber may set from XML, is copied
 * onto each row, and onLayout places the rows one under another separated by itemSpace.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.app.Styleables;
import flipboard.model.FeedSectionLink;
import flipboard.model.TopicInfo;

import io.sweers.barber.Barber;

import java.util.ArrayList;
import java.util.List;

public class TopicTagList extends FLViewGroup {
    private List<FeedSectionLink> topics;
    private TopicClickListener topicClickListener;
    int gravity = Gravity.CENTER;
    private int itemSpace;
    /**
     * No row limit unless setMaxRows is called.
     */
    private int maxRows = Integer.MAX_VALUE;

    public TopicTagList(Context context, AttributeSet attrs, int defStyle, int defStyleT) {
        super(context, attrs, defStyle, defStyleT);
        applyStyle(attrs);
    }

    public TopicTagList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle(attrs);
    }

    public TopicTagList(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(attrs);
    }

    public TopicTagList(Context context) {
        super(context);
        applyStyle(null);
    }

    private void applyStyle(AttributeSet attrs) {
        // Barber may replace the default CENTER gravity from attrs before itemSpace is read.
        Barber.style(this, attrs, Styleables.TopicTagList);
        itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public void setTopics(List<FeedSectionLink> topics) {
        // Kept by reference and read on the next measure; it must be set before measuring, since
        // onMeasure reads its size.
        this.topics = topics;
    }

    public void setOnTopicClickedListener(TopicClickListener topicClickListener) {
        this.topicClickListener = topicClickListener;
    }

    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Default params are full width and wrap height, with margins.
        return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are recreated on every measure, so views from the previous pass are never
        // reused.
        removeAllViews();
        int widthSize = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int paddingVertical = getPaddingBottom() + getPaddingTop();
        int tagHeight = 0;

        int rows = 0;
        List<FeedSectionLink> remainingTopics = this.topics;
        List<TopicInfo> topics = new ArrayList<>(remainingTopics.size());
        for (FeedSectionLink sectionLink : remainingTopics) {
            topics.add(new TopicInfo(sectionLink));
        }

        // each row takes as many topics as fit, the rest go to the next row
        while (!topics.isEmpty()) {
            if (rows >= maxRows) {
                break;
            }

            TopicTagRow tagRow = new TopicTagRow(getContext());
            tagRow.gravity = gravity;
            tagRow.topics = topics;
            tagRow.unusedTopics.clear();
            tagRow.setOnTopicClickedListener(topicClickListener);
            // Each row measures at the full width with an unbounded height, so it decides how many
            // topics fit across.
            tagRow.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            addView(tagRow);
            // Example: with 10 topics, a first row that fits 4 hands back 6 for the next row.
            topics = tagRow.getUnusedTopics();
            ++rows;

            tagHeight += tagRow.getMeasuredHeight() + itemSpace;
        }

        // Drops the itemSpace added after the last row; example: two 40-high rows with itemSpace 8
        // give 96 - 8 = 88 plus padding, and with no rows the height is just the vertical padding.
        int height = paddingVertical + (getChildCount() > 0 ? tagHeight - itemSpace : tagHeight);

        setMeasuredDimension(widthSize, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int paddingTop = getPaddingTop();
        int paddingStart = getPaddingLeft();
        int paddingEnd = right - left - getPaddingRight();

        View child;
        for (int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);
            // Each row is placed with Gravity.CENTER between the paddings, and the next row's top
            // moves down by what layoutBelowTop returns plus itemSpace.
            paddingTop += layoutBelowTop(child, paddingTop, paddingStart, paddingEnd, Gravity.CENTER);
            paddingTop += itemSpace;
        }
    }
}
