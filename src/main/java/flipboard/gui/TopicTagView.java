/*
 * Single-line, all-caps, centered topic tag whose text color and background come from its selected
 * and inverted states. Once bound to a FeedSectionLink it handles its own clicks. A click looks up
 * the link's section for the current user, or creates and registers a temporary one. It copies ad
 * details when the feed item has a flintAd, then starts the section's activity.
 */
package flipboard.gui;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.usage.ActionQueue;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.util.TouchScaleHelper;

public class TopicTagView extends FLTextView implements View.OnClickListener {
    /**
     * Touch scaling runs only when this is set. super.onTouchEvent runs either way, so clicks
     * still work.
     */
    public boolean touchEnabled = false;
    private FeedItem feedItem;
    private FeedSectionLink sectionLink;
    private boolean inverted;
    private boolean selected;
    private TouchScaleHelper touchHelper;

    public TopicTagView(Context context) {
        super(context);
        init();
    }

    public TopicTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopicTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        touchHelper = new TouchScaleHelper(this);
        setGravity(Gravity.CENTER);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // Letter spacing is applied only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setLetterSpacing(0.1f);
        }
        setAllCaps(true);
        setTypeface(FlipboardManager.instance.medium);
        // Both flags are still false here, so a new tag gets the gray border style.
        updateColors(inverted, selected);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnabled) {
            touchHelper.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public void setInverted(boolean inverted) {
        // Colors are reapplied only when the value changes.
        if (this.inverted != inverted) {
            this.inverted = inverted;
            updateColors(inverted, selected);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            updateColors(inverted, selected);
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Applies the text color and background for the given inverted and selected states.
     */
    private void updateColors(boolean inverted, boolean selected) {
        int textColor;
        int background;
        // Selected takes precedence over inverted.
        if (selected) {
            textColor = R.color.white;
            background = R.drawable.topic_tag_solid_red_selector;
        } else if (inverted) {
            textColor = R.color.white;
            background = R.drawable.topic_tag_border_white_selector;
        } else {
            textColor = R.color.topic_tag_text;
            background = R.drawable.topic_tag_border_gray_selector;
        }
        setTextColor(getResources().getColor(textColor));
        setBackgroundResource(background);
    }

    public void setTopic(String topic) {
        setText(topic);
    }

    /**
     * With a null link, the text and click listener are left unchanged, and onClick returns early.
     */
    public final void bind(FeedItem feedItem, FeedSectionLink link) {
        this.feedItem = feedItem;
        this.sectionLink = link;
        if (link != null) {
            setText(link.title);
            setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (sectionLink == null) {
            return;
        }
        HintManager.instance.logLocalAction("topicButtonTapped");
        // Looks up the section by the link's remoteid. If the user has none, a new Section is
        // built from the link and added as a temporary section.
        Section section = FlipboardManager.instance.currentUser.findSection(sectionLink.remoteid);
        if (section == null) {
            section = new Section(sectionLink);
            FlipboardManager.instance.currentUser.addTempSection(section);
        }

        // Only items carrying a flintAd copy the ad id, ad category and the section's remoteid
        // into the section.
        if (feedItem != null && feedItem.flintAd != null) {
            section.pageIndex = feedItem.flintAd.ad_id;
            section.subtitle = ActionQueue.getAdCategory(feedItem.flintAd);
            section.headline = section.tocSection.remoteid;
        }
        // The view's context must be a FlipboardActivity, because the cast fails otherwise.
        FlipboardActivity activity = ((FlipboardActivity) getContext());
        android.content.Intent intent = section.createIntent(activity, "topic_tag");
        activity.startActivity(intent);
    }

}
