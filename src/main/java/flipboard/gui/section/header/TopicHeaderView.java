/*
 * Shows a topic title above an optional follower count. Both are centered horizontally, and the
 * pair is centered vertically inside the padding. setItem sets the title, remembers the section,
 * and replaces any sidebar subscription with one that builds the follower label off the main
 * thread and applies it on the main thread. Detaching cancels the subscription and reattaching
 * resubscribes to the remembered section, so currentSection and sidebarSubscription together track
 * whether the follower data is live.
 */
package flipboard.gui.section.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.model.Metric;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.Format;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TopicHeaderView extends FLViewGroup {

    @Bind(R.id.topic_header_tag) protected FLTextView topicTextView;
    @Bind(R.id.topic_header_follower_count) protected FLLabelTextView followerCountTextView;

    /**
     * Kept so onAttachedToWindow can resubscribe after a detach.
     */
    private Section currentSection;
    /**
     * Non-null only while a subscription started by setItem is running; detach resets it to null.
     */
    private Subscription sidebarSubscription;

    public TopicHeaderView(Context context) {
        super(context);
    }

    public TopicHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resubscribes only when a detach cleared the subscription, so a setItem that already ran
        // while attached, or before attaching, is not duplicated.
        if (sidebarSubscription == null && currentSection != null) {
            setItem(currentSection);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The field is cleared after unsubscribing so the next attach knows to restart.
        if (sidebarSubscription != null) {
            sidebarSubscription.unsubscribe();
            sidebarSubscription = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildWithMargins(topicTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(followerCountTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);

        int childrenHeight = getTotalHeightWithMargins(topicTextView, followerCountTextView);
        int extraHeight = getPaddingTop() + getPaddingBottom();
        // Unlike the children's own measurement, this height includes vertical padding. For
        // example, 80px of children plus 16 + 16 padding asks for 112 before resolveSize.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(childrenHeight + extraHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = (bottom - top) - getPaddingTop() - getPaddingBottom();
        int childrenHeight = getTotalHeightWithMargins(topicTextView, followerCountTextView);
        int paddingLeft = getPaddingLeft();
        int paddingRight = (right - left) - getPaddingRight();
        // For example, with 200px inside the padding and 80px of children, the topic starts at
        // paddingTop + 60.
        int offsetTop = getPaddingTop() + ((height - childrenHeight) / 2);

        offsetTop += layoutBelowTop(topicTextView, offsetTop, paddingLeft, paddingRight, Gravity.CENTER_HORIZONTAL);
        layoutBelowTop(followerCountTextView, offsetTop, paddingLeft, paddingRight, Gravity.CENTER_HORIZONTAL);
    }

    public void setItem(Section section) {
        String title = section.getTitle();
        topicTextView.setText(title);
        currentSection = section;
        // Cancelling first keeps a slow result for a previous section from overwriting the label
        // for this one.
        if (sidebarSubscription != null) {
            sidebarSubscription.unsubscribe();
        }
        sidebarSubscription = section.observeSidebar()
                .observeOn(Schedulers.computation())
                .map(new Func1<List<SidebarGroup>, String>() {
                    @Override
                    public String call(List<SidebarGroup> groups) {
                        String result = null;
                        // The label lets a match exit both loops, so the first follower metric in
                        // the first group whose groupId contains "topic" wins.
                        sections:
                        for (SidebarGroup group : groups) {
                            if (group.groupId.contains("topic") && group.metrics != null) {
                                for (Metric metric : group.metrics) {
                                    if (metric != null && "follower".equals(metric.type)) {
                                        // A raw count of exactly 1 uses the singular string; any
                                        // other count formats the metric's display value into the
                                        // plural string. When nothing matches, including an empty
                                        // group list, the result is null.
                                        if (metric.raw == 1) {
                                            result = getResources().getString(R.string.follower_header_view_placeholder_singular);
                                        } else {
                                            result = Format.format(getResources().getString(R.string.follower_header_view_placeholder_format), metric.value);
                                        }
                                        break sections;
                                    }
                                }
                            }
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String followerCount) {
                        // A null or blank label hides the count entirely instead of leaving empty
                        // space.
                        if (CommonUtils.isBlank(followerCount)) {
                            followerCountTextView.setVisibility(View.GONE);
                        } else {
                            followerCountTextView.setVisibility(View.VISIBLE);
                            followerCountTextView.setText(followerCount);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // the follower count stays as it is when the sidebar cannot be loaded
                    }
                });
    }
}
