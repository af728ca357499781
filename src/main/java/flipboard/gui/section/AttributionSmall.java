/*
 * Compact attribution row for a feed item that shows either the author name or a topic tag, plus
 * an optional flip button. The views are bound by ButterKnife in onFinishInflate, so bindItem and
 * setInverted only work after inflation. The attributionType string picks the branch in bindItem.
 * The inverted flag stored by setInverted is reused when bindItem styles the flip button.
 */
package flipboard.gui.section;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextView;
import flipboard.gui.TopicTagView;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.CommonUtils;
import flipboard.util.FlipboardUtil;

public class AttributionSmall extends FLRelativeLayout implements SectionItemBinder{

    /**
     * Any value other than "author" takes the topic-tag branch of bindItem.
     */
    String attributionType = "author";

    public AttributionSmall(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Bind(R.id.attribution_title) public FLTextView titleTextView;
    @Bind(R.id.attribution_topic_tag) public TopicTagView topicTagView;
    @Bind(R.id.item_action_bar_flip_button) public FLChameleonImageView flipButton;

    /**
     * When true, setInverted leaves the background selector alone.
     */
    private boolean touchFeedbackDisabled;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    public final void bindItem(Section section, FeedItem item) {
        setTag(item);

        // Author mode always hides the topic tag, and a blank author name also hides the title, so
        // the row can end up with neither.
        if (attributionType.equals("author")) {
            String name = CoverUtils.getAuthorName(item);
            if (!CommonUtils.isBlank(name)) {
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(name);
            } else {
                titleTextView.setVisibility(View.GONE);
            }
            topicTagView.setVisibility(View.GONE);

        } else {
            titleTextView.setVisibility(View.GONE);
            FeedSectionLink topicSectionLink = item.getTopicSectionLink();

            // The tag shows only for a topic link with a non-empty title; a null link or an empty
            // title hides it.
            if (topicSectionLink == null || TextUtils.isEmpty(topicSectionLink.title)) {
                topicTagView.setVisibility(View.GONE);
            } else {
                topicTagView.setVisibility(View.VISIBLE);
                topicTagView.bind(item, topicSectionLink);
            }
        }

        // All three are needed: a shareable link, a phone, and magazines not disabled; otherwise
        // the flip button is hidden.
        if (item.canShareLink && FlipboardApplication.instance.isPhone() && !FlipboardManager.instance.isMagazineDisabled()) {
            flipButton.setVisibility(View.VISIBLE);
            // Uses the last value given to setInverted, so a row inverted before binding keeps the
            // matching flip-button style.
            updateFlipButton(inverted);
        } else {
            flipButton.setVisibility(View.GONE);
        }
    }

    public void setAttributionType(String attributionType) {
        this.attributionType = attributionType;
    }

    public boolean inverted;

    @Override
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
        topicTagView.setInverted(inverted);
        updateFlipButton(inverted);
        titleTextView.setTextColor(getResources().getColor(inverted ? R.color.white : R.color.gray));

        if (!touchFeedbackDisabled) {
            // For example, inverted true with feedback enabled gives the white selector, and false
            // gives the grey one.
            setBackgroundResource(inverted ? R.drawable.rich_item_white_selector : R.drawable.rich_item_grey_selector);
        }
    }

    private void updateFlipButton(boolean inverted) {
        FlipboardUtil.styleAttributionView(flipButton, inverted, false);
    }

    /**
     * Index 0 is the flip button; any other index returns null.
     */
    public final View getChildView(int which) {
        switch (which) {
        case 0: return flipButton;
        default: return null;
        }
    }

    public void setTouchFeedbackDisabled(boolean touchFeedbackDisabled) {
        this.touchFeedbackDisabled = touchFeedbackDisabled;
    }

}
