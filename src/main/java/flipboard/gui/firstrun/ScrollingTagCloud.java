/*
 * Fills itself with rows of topic tags from a comma-separated string resource and scrolls them
 * upward in an endless linear loop. Measuring records the parent's offered size but lays out
 * unconstrained, so the column can grow past it. The first global layout builds rows until they
 * reach twice the recorded height, then starts the animator, which detaching cancels. Rows repeat
 * every six, so the list needs at least 30 tags.
 */
package flipboard.gui.firstrun;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLTextView;

public class ScrollingTagCloud extends LinearLayout {
    public int height;
    public int width;
    ObjectAnimator animator;
    int scrollDistance;
    int rowHeight;
    String[] tags;
    boolean rowsLoaded = false;

    public ScrollingTagCloud(Context context) {
        super(context);
        loadTags(context);
    }

    public ScrollingTagCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTags(context);
    }

    public ScrollingTagCloud(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadTags(context);
    }

    private void loadTags(Context context) {
        tags = context.getString(R.string.topics_cloud_list).split(",");

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the rows are built only once; the views added below cause
                // further layout passes that would otherwise add more rows.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);

                LayoutInflater inflater = LayoutInflater.from(getContext());
                int row;

                int contentHeight = 0;
                // Example: a recorded height of 800 and rows 50 px tall give a target of 1600,
                // reached after 32 rows, five full cycles of six plus two more.
                int targetHeight = height * 2;
                while (contentHeight < targetHeight) {
                    for (row = 0; row < 6; row++) {
                        LinearLayout templateRow = (LinearLayout) inflater.inflate(R.layout.topic_cloud_list_row, null);

                        // Row r shows tags r*5 to r*5+4, so row 5 uses indices 25 to 29; the
                        // modulo keeps the index within the six-row cycle.
                        int tagIdx = row;
                        for (int i = 0; i < 5; i++) {
                            FLTextView rowTag = (FLTextView) inflater.inflate(R.layout.topic_cloud_item, templateRow, false);
                            templateRow.addView(rowTag);
                            tagIdx = tagIdx % 6;
                            rowTag.setText(tags[tagIdx * 5 + i]);
                        }

                        // Only the first row is measured, and its height stands for every row.
                        if (!rowsLoaded) {
                            rowsLoaded = true;
                            templateRow.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                            rowHeight = templateRow.getMeasuredHeight();
                        }

                        // add rows
                        addView(templateRow);

                        // count row height
                        contentHeight += rowHeight;

                        // we have enough content
                        if (contentHeight >= targetHeight) {
                            break;
                        }
                    }
                }

                // Six rows are one full cycle of the tag pattern, so each repeat scrolls the
                // content by one cycle.
                scrollDistance = rowHeight * 6;

                // animate rows
                float animateTo = (scrollDistance) * -1;
                animator = ObjectAnimator.ofFloat(ScrollingTagCloud.this, "y", new float[]{ getTop(), animateTo });
                animator.setInterpolator(new LinearInterpolator());
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.setDuration(15000);
                animator.setStartDelay(500);
                // A static setting, so it changes the frame delay for every ValueAnimator in the
                // process, not just this one.
                ValueAnimator.setFrameDelay(0);
                animator.start();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        // Passing 0 specs, which mean unspecified with size 0, lets the column take its full
        // content height instead of the parent's limit.
        super.onMeasure(0, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }
}
