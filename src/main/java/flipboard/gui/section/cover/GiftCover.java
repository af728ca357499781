/*
 * Full-screen cover for a gift item: a background image, a logo, three topic labels grouped beside
 * and below the logo, and a bottom stack of title, description, sender attribution, terms text and
 * a ribbon. The constructors inflate the layout and bind the children, and bind fills them from a
 * FeedItem. onMeasure sizes every child, and onLayout places the top group downward from the top
 * and the bottom stack upward from the bottom. The ribbon is placed only when the space left under
 * the topics exceeds the bottom stack's total height. As a PostItemHolder it exposes no buttons.
 */
package flipboard.gui.section.cover;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.section.CoverUtils;
import flipboard.gui.section.item.PostItemHolder;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.util.ImageLoader;

public class GiftCover extends FLViewGroup implements PostItemHolder {
    /**
     * A cover image using the feeditem's image url
     */
    @Bind(R.id.gift_cover_image)
    FLMediaView coverImageView;

    @Bind(R.id.gift_cover_logo)
    ImageView logoView;

    @Bind(R.id.gift_topic_1)
    FLTextView giftTopicView1;

    @Bind(R.id.gift_topic_2)
    FLTextView giftTopicView2;

    @Bind(R.id.gift_topic_3)
    FLTextView giftTopicView3;

    @Bind(R.id.gift_ribbon)
    ImageView ribbon;

    @Bind(R.id.gift_title)
    FLTextView titleTextView;

    @Bind(R.id.gift_description)
    FLTextView descriptionTextView;

    @Bind(R.id.gift_sender_attribution)
    View senderAttributionView;

    @Bind(R.id.gift_sender_name)
    FLTextView senderName;

    @Bind(R.id.gift_sender_avatar)
    ImageView senderAvatar;

    @Bind(R.id.gift_tos)
    FLTextView tos;

    @BindDimen(R.dimen.item_space)
    int maxBottomMargin;

    @BindDimen(R.dimen.home_feed_cover_side_padding)
    int topicMargin;

    /**
     * The three topic labels in fixed order, built after binding so every entry is a bound view;
     * bind fills them by index.
     */
    FLTextView[] topicViews;

    FeedItem feedItem;

    public GiftCover(Context context) {
        super(context);
        initViews();
    }

    public GiftCover(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    public GiftCover(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initViews();
    }


    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.gift_cover_view, this);
        ButterKnife.bind(this);
        topicViews = new FLTextView[] {
                giftTopicView1,
                giftTopicView2,
                giftTopicView3
        };
        // Terms text is shown only when the current user should see it; otherwise the view keeps
        // the visibility set in the layout.
        if (FlipboardManager.instance.currentUser.shouldShowTermsOfService()) {
            tos.setVisibility(VISIBLE);
            CoverUtils.setTermsText(tos);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        for (FLTextView topic : topicViews) {
            measureChild(topic, widthMeasureSpec, heightMeasureSpec);
        }
        // The background image is forced to exactly the cover's size, while the other children are
        // measured against the parent specs.
        coverImageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        measureChild(logoView, widthMeasureSpec, heightMeasureSpec);
        measureChild(titleTextView, widthMeasureSpec, heightMeasureSpec);
        // The ribbon gets an unspecified height so it measures at its natural height whatever
        // space is available.
        measureChild(ribbon, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        measureChild(descriptionTextView, widthMeasureSpec, heightMeasureSpec);
        measureChild(senderAttributionView, widthMeasureSpec, heightMeasureSpec);
        measureChild(tos, widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int contentLeft = getPaddingLeft();
        final int contentRight = (right - left) - getPaddingRight();
        final int contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        final int contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        final int contentBottom = (bottom - top) - getPaddingBottom();

        int currentY;

        // The background is placed at the origin, ignoring padding, so it covers the whole view.
        coverImageView.layout(0, 0, coverImageView.getMeasuredWidth(), coverImageView.getMeasuredHeight());

        int logoBottom = layoutBelowTop(logoView, getPaddingTop(), contentLeft, contentRight, Gravity.LEFT);

        int topicsLeft = getWidthWithMargins(logoView);
        // The first topic starts to the right of the logo's width with margins, just below the
        // logo's bottom.
        int topicCollumnBottom = logoBottom + layoutBelowTop(giftTopicView1, logoBottom, topicsLeft, contentRight, Gravity.LEFT);

        View[] firstRow = {logoView, giftTopicView1};
        int topicRowRight = 0;
        for (int i = 0; i < firstRow.length; i++) {
            topicRowRight += getWidthWithMargins(firstRow[i]);
        }
        // Stacked layout is used if the second topic would not fit beside the logo and first
        // topic, or the third topic plus margin is wider than that first row. Example: logo 120
        // and topic 200 give 320; with margin 16, a 300 px second topic and content width 600,
        // 320+16+300 = 636 > 600, so the stacked layout is used.
        if (topicRowRight + topicMargin + getWidthWithMargins(giftTopicView2) > contentWidth ||
                getWidthWithMargins(giftTopicView3) + topicMargin > topicRowRight) {
            currentY = topicCollumnBottom + topicMargin;
            currentY += layoutBelowTop(giftTopicView2, currentY, topicMargin, contentRight, Gravity.LEFT);
            currentY += layoutBelowTop(giftTopicView3, currentY, topicMargin + giftTopicView2.getMeasuredWidth(), contentRight, Gravity.LEFT);
        } else {
            // Staircase layout: the second topic starts where the first topic ends, and the third
            // is shifted left so its right edge lines up with the first topic's right edge.
            int line1Right = topicsLeft + getWidthWithMargins(giftTopicView1);
            currentY = topicCollumnBottom;
            currentY += layoutBelowTop(giftTopicView2, currentY, line1Right, contentRight, Gravity.LEFT);
            int line2Right = line1Right - getWidthWithMargins(giftTopicView3);
            currentY += layoutBelowTop(giftTopicView3, currentY, line2Right, contentRight, Gravity.LEFT);
        }
        // Space left below the topic group, which decides whether the ribbon fits.
        int remainingHeight = contentHeight - currentY;

        int heightRequiredForBottomWidgets = getTotalHeightWithMargins(new View[]{
                tos, senderAttributionView, descriptionTextView, titleTextView, ribbon});
        // The bottom stack is built upward from contentBottom, each call's returned height
        // subtracted to give the next view's bottom.
        currentY = contentBottom - layoutAboveBottom(tos, contentBottom, contentLeft, contentRight, Gravity.CENTER);
        currentY -= layoutAboveBottom(senderAttributionView, currentY, contentLeft, contentRight, Gravity.CENTER);
        currentY -= layoutAboveBottom(descriptionTextView, currentY, contentLeft, contentRight, Gravity.CENTER);
        currentY -= layoutAboveBottom(titleTextView, currentY, contentLeft, contentRight, Gravity.CENTER);
        // When there is no room the ribbon is never laid out.
        if (remainingHeight > heightRequiredForBottomWidgets) {
            layoutAboveBottom(ribbon, currentY, contentLeft, contentRight, Gravity.CENTER);
        }
    }

    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    /**
     * This cover has no buttons: it returns null and ignores any listener passed in.
     */
    @Override
    public final View getButtonView(int buttonIndex) {
        return null;
    }

    @Override
    public final void setButtonClickListener(int buttonId, OnClickListener listener) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        feedItem = item;
        // The title comes from a string resource formatted with the item's title.
        titleTextView.setText(Format.format(
                getContext().getString(R.string.receive_gift_of_flipboard_cover_title), item.title));

        // With no author name the whole sender attribution is hidden; otherwise the avatar uses
        // the default image unless the author image has a valid url.
        if (TextUtils.isEmpty(item.authorDisplayName)) {
            senderAttributionView.setVisibility(GONE);
        } else {
            senderName.setText(item.authorDisplayName);
            if (item.authorImage != null && item.authorImage.hasValidUrl()) {
                ImageLoader.with(getContext()).circleCrop()
                        .load(item.authorImage)
                        .placeholder(R.drawable.avatar_default)
                        .into(senderAvatar);
            } else {
                senderAvatar.setImageResource(R.drawable.avatar_default);
            }
        }

        ImageLoader.with(getContext()).load(item.imageURL).into(coverImageView);
        // Topics are shown only when the item has at least three categories; any extra categories
        // are ignored, and with fewer the topic views keep their layout visibility.
        if (item.categories != null && item.categories.size() >= topicViews.length) {
            for (int i = 0; i < topicViews.length; i++) {
                String topicText = item.categories.get(i);
                topicViews[i].setVisibility(VISIBLE);
                topicViews[i].setText(topicText);
            }
        }
    }
}
