/*
 * A section page header that stacks a toolbar, a header view and a thin bottom line. Measuring
 * normally sums their heights with margins. In overlay mode it takes the larger of the toolbar and
 * the header plus line, so the two overlap. Layout pins the toolbar to the top and stacks the
 * line, then the header, upward from the bottom. Other methods build topic, profile and franchise
 * header views, and setToolbar swaps in the toolbar child.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.section.header.ProfileHeaderView;
import flipboard.gui.section.header.TopicHeaderView;
import flipboard.model.FeedItem;
import flipboard.model.FeedItemRenderHints;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ColorUtils;

public class SectionHeaderView extends FLViewGroup {
    /**
     * Main header content; onMeasure and onLayout place it just above the bottom line.
     */
    View headerView;
    /**
     * When true, the toolbar overlaps the header and bottom line instead of sitting above them, so
     * the height is the larger part rather than the sum.
     */
    boolean overlay;
    @Bind({R.id.bottom_line})
    View bottomLineView;
    private FLToolbar toolbar;

    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without their own params, such as the toolbar in setToolbar, get
        // full-width, content-height margin params.
        return defaultMarginLayoutParams();
    }

    public SectionHeaderView(Context context) {
        super(context);
    }

    public SectionHeaderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SectionHeaderView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    static ViewGroup.MarginLayoutParams defaultMarginLayoutParams() {
        // Full parent width and content height.
        return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // bottomLineView is null until this binding runs after inflation.
        ButterKnife.bind(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildView(this.toolbar, widthMeasureSpec, heightMeasureSpec);
        measureChildView(this.headerView, widthMeasureSpec, heightMeasureSpec);
        measureChildView(this.bottomLineView, widthMeasureSpec, heightMeasureSpec);
        int heightWithMargins = getHeightWithMargins(this.toolbar);
        if (this.overlay) {
            heightWithMargins = Math.max(heightWithMargins, getHeightWithMargins(this.headerView) + getHeightWithMargins(this.bottomLineView));
        } else {
            heightWithMargins += getHeightWithMargins(this.headerView) + getHeightWithMargins(this.bottomLineView);
        }
        // Width is the spec's size whatever its mode; height is the computed stack.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), heightWithMargins);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Toolbar goes at the top; the bottom line and then the header view stack up from the bottom.
        layoutBelowTop(this.toolbar, getPaddingTop(), getPaddingLeft(), (right - left) - getPaddingRight(), Gravity.CENTER_HORIZONTAL);
        int contentBottom = (bottom - top) - getPaddingBottom();
        // The bottom line is laid out first, and its return value subtracted from contentBottom
        // gives the bottom edge for the header view.
        layoutAboveBottom(this.headerView, contentBottom - layoutAboveBottom(this.bottomLineView, contentBottom, getPaddingLeft(), (right - left) - getPaddingRight(), Gravity.CENTER_HORIZONTAL), getPaddingLeft(), (right - left) - getPaddingRight(), Gravity.CENTER_HORIZONTAL);
    }

    /** The header of a topic section: its tag and follower count. */
    final View topicHeader(Section section) {
        TopicHeaderView header = (TopicHeaderView) View.inflate(getContext(), R.layout.section_topic_header, null);
        header.setItem(section);
        return header;
    }

    /** The header of a profile section: avatar, name, description and clickable metrics. */
    final View profileHeader(Section section) {
        ProfileHeaderView header = (ProfileHeaderView) View.inflate(getContext(), R.layout.section_profile_header, null);
        header.setItem(section);
        // The listener holds the section so metric clicks can open screens for it.
        header.setOnMetricClickListener(new SectionHeaderView$1(this, section));
        return header;
    }

    /**
     * The bar over the pages of a franchise: its title, who promotes it, on the franchise's own
     * background colour; a tap opens the franchise's section when it has one.
     */
    final View franchiseHeaderActionBar(String franchiseTitle, String promotedBy, String title, String remoteId, FeedItem item, FeedItemRenderHints renderHints) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.item_space);
        bar.setPadding(padding, padding, padding, padding);
        if (renderHints != null && renderHints.headerBackgroundColor != null) {
            // headerBackgroundColor is a hex string; without render hints the bar gets no
            // background colour.
            bar.setBackgroundColor(ColorUtils.parseHexColor(renderHints.headerBackgroundColor));
        }
        FLTextView titleView = new FLTextView(getContext());
        titleView.setText(franchiseTitle);
        titleView.setTextColor(getResources().getColor(R.color.white));
        bar.addView(titleView);
        if (promotedBy != null) {
            FLLabelTextView promotedByView = new FLLabelTextView(getContext());
            promotedByView.setText(promotedBy);
            promotedByView.setTextColor(getResources().getColor(R.color.white));
            bar.addView(promotedByView);
        }
        // Without a remote id the bar does not respond to taps.
        if (remoteId != null) {
            bar.setOnClickListener(new SectionHeaderView$2(this, remoteId, title, item));
        }
        return bar;
    }

    public FLToolbar getToolbar() {
        return this.toolbar;
    }

    public void setToolbar(FLToolbar toolbar) {
        // Only one toolbar child is kept: the old one is removed first, and debug builds print a
        // warning.
        if (this.toolbar != null) {
            removeView(this.toolbar);
            if (FlipboardManager.instance.isDebug) {
                System.err.println("Section page already had a toolbar. Removing the old one to be correct, but this is inefficient");
            }
        }
        this.toolbar = toolbar;
        addView(toolbar);
    }
}
