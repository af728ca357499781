/*
 * Lays out topic tags in a single row. onMeasure inflates one tag view per topic while horizontal
 * space remains and adds it as a child. Topics that don't fit go to unusedTopics. onLayout then
 * places the children from the left, from the right, or centered, using gravity and the
 * contentWidth found in onMeasure. topics must be set before the first measure.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.model.TopicInfo;

import java.util.ArrayList;
import java.util.List;

public class TopicTagRow extends FLViewGroup {
    int gravity;
    int spacing;
    int contentWidth;
    List<TopicInfo> topics;
    List<TopicInfo> unusedTopics;
    private TopicClickListener onTopicClickedListener;


    public TopicTagRow(Context context) {
        super(context);
        init();
    }

    public TopicTagRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopicTagRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // spacing is both the gap between tags and the margin at each edge.
        spacing = getResources().getDimensionPixelSize(R.dimen.item_space);
        unusedTopics = new ArrayList<>(7);
    }

    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnTopicClickedListener(TopicClickListener onTopicClickedListener) {
        this.onTopicClickedListener = onTopicClickedListener;
    }

    public List<TopicInfo> getUnusedTopics() {
        return unusedTopics;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int measuredHeight = 0;

        int remainingSpace = measuredWidth;
        // Reserves one spacing at each edge of the row.
        remainingSpace -= spacing * 2;

        final int topicCount = topics.size();
        for (int i = 0; i < topicCount; i++) {
            TopicInfo topic = topics.get(i);
            // Once remainingSpace is zero or less, the rest of the topics go straight to
            // unusedTopics without inflating a view.
            if (remainingSpace > 0) {
                SelectableTopicTagView view = (SelectableTopicTagView) View.inflate(getContext(), R.layout.tune_menu_topic_tag, null);
                view.setTopicTag(topic);
                // UNSPECIFIED specs let the tag report its natural width.
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int viewMeasuredWidth = view.getMeasuredWidth();
                // The first topic is always added, even if it is wider than the space. Example:
                // width 300 and spacing 10 leave 280. A 100px tag fits and leaves 170. A 200px tag
                // doesn't fit, so it and every later topic become unused.
                if (i == 0 || viewMeasuredWidth <= remainingSpace) {
                    view.setOnTopicClickedListener(onTopicClickedListener);
                    addView(view);
                    measuredHeight = Math.max(measuredHeight, view.getMeasuredHeight());
                    remainingSpace -= spacing + viewMeasuredWidth;
                    contentWidth += viewMeasuredWidth;
                } else {
                    // Zeroing the space also stops later, narrower topics from filling in, so the
                    // shown tags keep list order.
                    unusedTopics.add(topic);
                    // stop adding views.
                    remainingSpace = 0;
                }
            } else {
                unusedTopics.add(topic);
            }
        }

        // Adds one gap between each pair of adjacent tags.
        contentWidth += spacing * (getChildCount() - 1);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int spaceWidth = r - l;
        int currentX;

        // Example for centered gravity: a width of 300 and contentWidth 230 start the first tag at
        // 35 plus the left padding.
        int leftPlusSpacing = spacing;
        if (gravity == Gravity.LEFT) {
            currentX = getPaddingLeft() + leftPlusSpacing;
        } else if (gravity == Gravity.RIGHT) {
            currentX = spaceWidth - getPaddingRight() - leftPlusSpacing;
        } else {
            currentX = (spaceWidth - contentWidth) / 2 + getPaddingLeft();
        }

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);

            final int width, height;
            height = view.getMeasuredHeight();
            // With RIGHT gravity, each tag is laid out ending at currentX and the cursor moves
            // left. The first topic ends up rightmost.
            if (gravity == Gravity.RIGHT) {
                width = view.getMeasuredWidth();
                currentX -= layoutWithVerticalGravity(view, currentX - width, 0, height, Gravity.CENTER) + spacing;
            } else {
                currentX += layoutWithVerticalGravity(view, currentX, 0, height, Gravity.CENTER) + spacing;
            }
        }
    }
}
