/*
 * Renders the attribution header of a feed card: an avatar or a face pile, the author title, a
 * service icon, a relative time, a reason line with divider, a caption, a magazine subtitle, a
 * reshare author row, and a row of like, comment, share and price buttons. bindItem decides
 * visibilities and texts and adds the button views to buttons. It then calls onLoadMore,
 * which hides those buttons for Flipboard items and applies normal or inverted colours. onMeasure
 * stacks the visible pieces into one height, and onLayout places them top to bottom in the same
 * order, so the visibility choices made while binding drive both passes. The caret wrapper, reason
 * view and divider are assigned in onFinishInflate, which must run before bindItem or setInverted
 * touches them.
 */
package flipboard.gui.section;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.util.FLTextUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageLoader;
import flipboard.util.SocialHelper;
import flipboard.util.TimeFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The base class supplies the shared fields used here (activity, section, feedItem, primaryItem,
 * avatarView, titleView, serviceIconView, the buttons, itemSpace, serviceIconMarginRight, inverted)
 * and the helpers measureWrapContent, layoutViewsHorizontally and setCommentary (the counts).
 */
public class AttributionServiceInfo extends AttributionBase {
    private FLLabelTextView timespan;
    private FLTextView subtitle;
    private FLTextView statusBody;

    private FacePileView facePile;

    /**
     * Cleared by each bindItem and set only when it takes the reshare branch. While it is
     * non-null, bindItem keeps the status body hidden.
     */
    private FeedItem originalItem;

    /**
     * Set to true by onLoadMore when the current item is a Flipboard item. bindItem reads it after
     * calling onLoadMore to decide whether the avatar is hidden in single-author sections. Nothing
     * in this class sets it back to false.
     */
    private boolean flipboardItemHidden;
    private ImageView retweetIcon;
    private FLLabelTextView retweetAuthor;
    /**
     * The reshare icon and author name, laid out as one horizontal row by onLayout. It is assigned
     * only in the reshare branch, and onLayout reads it only when both views are visible.
     */
    private List<View> retweetViews;

    @Bind(R.id.attribution_caret)
    public FLChameleonImageView caretIcon;

    @Bind(R.id.attribution_reason)
    public FLTextView reasonTextField;

    @Bind(R.id.attribution_reason_divider)
    public View reasonDivider;

    /**
     * When true, tapping the view does not open compose and the comment and price buttons are
     * skipped. The caption is shown as linked text with no practical line limit. Items without a
     * service item still take the full binding path.
     */
    public boolean simplified;

    @Bind(R.id.caret_wrapper)
    public View caretIconWrapper;

    /**
     * The context is cast to FlipboardActivity, so any other context type throws
     * ClassCastException. In the layout editor the activity stays null.
     */
    public AttributionServiceInfo(final Context context, AttributeSet attrs) {
        super(context, attrs);

        activity = isInEditMode() ? null : (FlipboardActivity) context;

        buttons = new ArrayList<>();

        // primaryItem is only set by bindItem, so this tap handler relies on the view being bound
        // first.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!simplified) {
                    SocialHelper.openCompose(primaryItem, activity, section, "layout_button");
                }
            }
        });
    }

    /**
     * The plain children are looked up by id first, then the annotated fields are bound. The caret
     * gets the non-inverted grey until setInverted changes it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // init views
        avatarView = (ImageView) findViewById(R.id.attribution_avatar);
        titleView = (FLTextView) findViewById(R.id.attribution_title);
        serviceIconView = (FLMediaView) findViewById(R.id.attribution_service_icon);
        timespan = (FLLabelTextView) findViewById(R.id.attribution_timespan);
        subtitle = (FLTextView) findViewById(R.id.attribution_subtitle);
        statusBody = (FLTextView) findViewById(R.id.attribution_status_body);
        retweetIcon = (ImageView) findViewById(R.id.retweet_icon);
        retweetAuthor = (FLLabelTextView) findViewById(R.id.attribution_retweet_author);
        ButterKnife.bind(this);
        caretIcon.setDefaultColorResource(R.color.grey_text_attribution);
        // Opens the tuning menu for whatever section and feedItem were last bound; both are null
        // before bindItem.
        caretIconWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlipboardUtil.showFeedTuningMenu(section, feedItem, caretIcon, "layout");
            }
        });
    }

    /**
     * Binds in a fixed order: time, reason, then, unless the item is hidden, avatar and title,
     * buttons, counts, caption and subtitle. Then it calls onLoadMore and applies the final hiding
     * rules, which depend on flipboardItemHidden set there. Each call first removes the button and
     * face-pile views and hides the reshare row of the previous call, then adds this item's.
     */
    @Override
    public final void bindItem(final Section section, final FeedItem feedItem) {
        this.feedItem = feedItem;
        this.section = section;
        setTag(feedItem);
        for (View v : buttons) {
            removeView(v);
        }
        buttons.clear();
        if (facePile != null) {
            removeView(facePile);
            facePile = null;
        }
        originalItem = null;
        retweetAuthor.setVisibility(GONE);
        retweetIcon.setVisibility(GONE);
        // The primary item may differ from feedItem. Most author and capability checks below use
        // primaryItem, while the time, reason, price and share target use feedItem.
        primaryItem = feedItem.getPrimaryItem();

        //timestamp
        if (feedItem.hideTimelineDate()) {
            timespan.setVisibility(GONE);
        } else {
            // dateCreated is in seconds, and formatRelativeDate takes milliseconds, so 1500
            // becomes 1,500,000L. The long literal keeps the multiply from overflowing int.
            String prettyTimeString = TimeFormatter.formatRelativeDate(getContext(), feedItem.dateCreated * 1000L).toString();
            timespan.setText(prettyTimeString);
            timespan.setVisibility(VISIBLE);
        }

        //reason
        CharSequence reason = CoverUtils.getReasonText(feedItem, section, "sectionLink", inverted);
        if (TextUtils.isEmpty(reason)) {
            reasonTextField.setVisibility(GONE);
        } else {
            reasonTextField.setVisibility(VISIBLE);
            reasonTextField.setText(reason);
        }

        // An item with no service item is hidden unless simplified. In that case only the avatar
        // is set to GONE; buttons, caption, subtitle and onLoadMore are all skipped, so the caption
        // and subtitle keep their previous state.
        boolean hide = !feedItem.hasServiceItem() && !simplified;
        if (hide) {
            avatarView.setVisibility(GONE);
        } else {
            FeedItem originalItem = primaryItem.getOriginal();
            ConfigService serviceConfig = FlipboardManager.instance.getConfigService(primaryItem.socialServiceName());

            // Counts referrers that are status items with an author link and an avatar with a
            // valid URL. The loop stops as soon as the count passes 1. Example: referrers [valid,
            // invalid, valid] give counts 1, 1, 2, so the face pile is shown on the third.
            int seenSourcesThatAreNotFlipboardCount = 0;
            boolean showFacePile = false;

            if (feedItem.hasReferredByItems()) {
                for (int i = 0, l = feedItem.referredByItems.size(); i < l; i++) {
                    FeedItem f = feedItem.referredByItems.get(i);
                    if (f.isStatus() && f.getAuthorSectionLink() != null && f.authorImage != null && f.authorImage.hasValidUrl()) {
                        seenSourcesThatAreNotFlipboardCount++;
                    }
                    if (seenSourcesThatAreNotFlipboardCount > 1) {
                        showFacePile = true;
                        break;
                    }
                }
            }

            // Show seen face pile, otherwise set attribution text as normal
            if (showFacePile) {
                // A new FacePileView is added in place of the avatar. The title visibility is not
                // changed here, so onMeasure stacks both when both are visible.
                facePile = new FacePileView(getContext());
                facePile.setItems(feedItem.referredByItems);
                addView(facePile);
                avatarView.setVisibility(GONE);
            } else {
                titleView.setVisibility(VISIBLE);
                FeedSectionLink attributionLink = feedItem.getAuthorSectionLink();
                // This path applies only when feedItem is its own primary item and has an author
                // link. The title and avatar come from that link, and the service icon is never
                // shown.
                if (feedItem == primaryItem && attributionLink != null) {
                    titleView.setText(attributionLink.title);
                    if (attributionLink.image != null) {
                        avatarView.setVisibility(VISIBLE);
                        ImageLoader.with(activity).circleCrop().load(attributionLink.image).into(avatarView);
                    } else {
                        avatarView.setVisibility(GONE);
                    }
                    serviceIconView.setVisibility(GONE);
                } else {
                    // This is the reshare case: the original differs from the primary item, the
                    // view is not simplified, and the service is not flipboard. The reshare row
                    // shows the original author. Its icon and name are shown or hidden together,
                    // so onMeasure and onLayout treat them as one row.
                    boolean isFlipboardItem = primaryItem.service != null && primaryItem.service.equals("flipboard");
                    if (!simplified && originalItem != primaryItem && !isFlipboardItem) {
                        this.originalItem = originalItem;
                        String authorName = this.originalItem.getAuthorDisplayName();
                        if (!TextUtils.isEmpty(authorName)) {
                            retweetAuthor.setVisibility(VISIBLE);
                            retweetIcon.setVisibility(VISIBLE);
                            retweetAuthor.setText(authorName);
                        } else {
                            retweetAuthor.setVisibility(GONE);
                            retweetIcon.setVisibility(GONE);
                        }
                        retweetViews = Arrays.asList(new View[]{retweetIcon, retweetAuthor});
                        serviceConfig = FlipboardManager.instance.getConfigService(primaryItem.socialServiceName());
                    }
                    // Falls back to the default avatar drawable when the author image or its image
                    // is missing.
                    if (primaryItem.authorImage != null && primaryItem.authorImage.getImage() != null) {
                        ImageLoader.with(activity).circleCrop().load(primaryItem.authorImage.getImage()).placeholder(R.drawable.avatar_default).into(avatarView);
                    } else {
                        avatarView.setImageResource(R.drawable.avatar_default);
                    }
                    titleView.setText(primaryItem.getAuthorDisplayName());
                    // The service icon needs all of these: a service that is neither googlereader
                    // nor flipboard, a config for that service, and a 32-pixel icon URL. Otherwise
                    // serviceIconView is GONE, and onLayout collapses its slot.
                    if (primaryItem.service != null && !primaryItem.service.equals("googlereader") && !isFlipboardItem && serviceConfig != null && serviceConfig.icon32URL != null) {
                        ImageLoader.with(getContext()).load(serviceConfig.icon32URL).into(serviceIconView);
                        serviceIconView.setVisibility(VISIBLE);
                    } else {
                        serviceIconView.setVisibility(GONE);
                    }
                }
                // add profile hot zone
                FeedSectionLink sectionLink = primaryItem.getAuthorSectionLink();
                if (sectionLink != null && sectionLink.remoteid != null) {
                    final FeedSectionLink authorSectionLink = sectionLink;
                    avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Section authorSection = new Section(authorSectionLink);
                            SocialHelper.openSectionInContext(authorSection, getContext(), "layout");
                        }
                    });
                }

                // Like
                if (primaryItem.canLike) {
                    // The button is tagged with primaryItem, so the click likes the primary item
                    // while passing feedItem's ad metric values. After the toggle, onLoadMore
                    // refreshes button visibility and colours.
                    likeButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_button_with_text, null);
                    likeButton.setId(R.id.attribution_like_button);
                    addView(likeButton);
                    buttons.add(likeButton);
                    likeButton.setTag(primaryItem);
                    likeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (primaryItem.isFlipboardItem()) {
                                HintManager.instance.logLocalAction("likeButtonTapped");
                            }
                            FeedItem itemToLike = (FeedItem) v.getTag();
                            SocialHelper.toggleLike(itemToLike, activity, section, AttributionServiceInfo.this.feedItem.getAdMetricValues());
                            // onLoadMore re-applies the Flipboard-item hiding and text colours
                            // after the like toggle.
                            onLoadMore();
                        }
                    });
                }

                // Comment
                if (primaryItem.canReply && !simplified) {
                    commentButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_button_with_text, null);
                    commentButton.setId(R.id.attribution_comment_button);
                    addView(commentButton);
                    buttons.add(commentButton);
                    // The tag is feedItem, but the click composes a reply to primaryItem.
                    commentButton.setTag(feedItem);
                    commentButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (primaryItem.isFlipboardItem()) {
                                HintManager.instance.logLocalAction("commentButtonTapped");
                            }
                            SocialHelper.openCompose(primaryItem, activity, section, "layout_button");
                        }
                    });
                }

                // Share
                if (primaryItem.canShare(serviceConfig)) {
                    shareButton = (AttributionButtonWithText) View.inflate(activity, R.layout.attribution_button_with_text, null);
                    shareButton.setId(R.id.attribution_share_button);
                    addView(shareButton);
                    buttons.add(shareButton);
                    shareButton.setOnClickListener(new AttributionServiceInfoClosure6(this, section, feedItem));
                }

                //price tagged items
                if (feedItem.itemPrice != null && !simplified) {
                    // The price button shows feedItem.itemPrice and joins the button row. No click
                    // listener is attached here.
                    FLButton priceView = (FLButton) View.inflate(activity, R.layout.price_tag, null);
                    priceView.setId(R.id.attribution_price_button);
                    priceView.setText(feedItem.itemPrice);
                    addView(priceView);
                    buttons.add(priceView);
                    priceView.setTag(feedItem);
                }

                // Counts are refreshed only for items that accept replies or likes.
                if (primaryItem.canReply || primaryItem.canLike) {
                    setCommentary(primaryItem.commentary);
                }

                String statusBodyText = primaryItem.getPlainText();
                // The caption appears only when the item does not hide it, no reshare row was set
                // up, and the plain text is non-empty. In simplified mode it gets section links
                // and a 100000-line limit; otherwise it is plain text.
                if (!feedItem.hideCaptionInAttribution && this.originalItem == null && statusBodyText != null && statusBodyText.length() > 0) {
                    if (simplified) {
                        statusBody.setMaxLines(100000);
                        statusBody.setText(FLTextUtil.createLinkedTextForTheme(statusBodyText, primaryItem.sectionLinks, section, feedItem.flintAd, "sectionLink", inverted));
                    } else {
                        statusBody.setText(statusBodyText);
                    }
                    statusBody.setVisibility(VISIBLE);
                } else {
                    statusBody.setVisibility(GONE);
                }

                // The subtitle is the magazine text coloured link blue. An empty result hides the
                // view, so onMeasure does not stack it.
                CharSequence subtitle = CoverUtils.getMagazineText(primaryItem, section, "sectionLink",
                        ContextCompat.getColor(getContext(), R.color.link_blue), inverted, simplified);
                if (TextUtils.isEmpty(subtitle)) {
                    this.subtitle.setVisibility(GONE);
                } else {
                    this.subtitle.setVisibility(VISIBLE);
                    this.subtitle.setText(subtitle);
                }

                buttonsUpdated = false;
                // Must run before the check below, because onLoadMore is what sets
                // flipboardItemHidden.
                onLoadMore();

                // In a single-author section with Flipboard buttons hidden, the avatar is dropped,
                // and the title is dropped too when there is no caption. Otherwise the title is
                // dropped when the subtitle repeats it as a prefix, e.g. title "Tech" and subtitle
                // "Tech Weekly".
                if (section.allSameAuthor && !simplified && flipboardItemHidden) {
                    this.avatarView.setVisibility(GONE);
                    if (statusBody.getVisibility() == GONE) {
                        titleView.setVisibility(GONE);
                    }
                } else if (this.subtitle.getText().toString().startsWith(titleView.getText().toString())) {
                    titleView.setVisibility(GONE);
                }

                // hideAvatar wins over every earlier decision about the avatar.
                if (feedItem.hideAvatar) {
                    avatarView.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Recolouring and span updates happen only when the inverted state changes. The background
     * selector is set on every call, even when the state is unchanged.
     */
    @Override
    public void setInverted(boolean overFullBleedImage) {
        if (overFullBleedImage != inverted) {
            inverted = overFullBleedImage;

            onLoadMore();
            statusBody.setSpanColors(inverted);
            subtitle.setSpanColors(inverted);
            reasonTextField.setSpanColors(inverted);
            caretIcon.setDefaultColorResource(inverted ? R.color.white : R.color.grey_text_attribution);
        }
        setBackgroundResource(overFullBleedImage ? R.drawable.rich_item_white_selector : R.drawable.rich_item_grey_selector);
    }

    /**
     * Called from bindItem, the like click and setInverted. It relies on primaryItem being set, so
     * it must not run before bindItem. For Flipboard items it hides every view in
     * buttons, which also removes them from measurement and the button row.
     */
    @Override
    protected final void onLoadMore() {
        super.onLoadMore();
        if (primaryItem.isFlipboardItem()) {
            for (View v : buttons) {
                v.setVisibility(GONE);
            }
            flipboardItemHidden = true;
        }

        //text color
        statusBody.setTextColor(getResources().getColor(inverted ? R.color.text_white : R.color.text_black));
        //time source/divider color
        timespan.setTextColor(getResources().getColor(inverted ? R.color.text_white : R.color.text_lightgray));
        reasonDivider.setBackgroundColor(getResources().getColor(inverted ? R.color.divider_color_full_bleed : R.color.content_drawer_lines));
    }

    /**
     * The width is taken straight from the spec, and only the height is computed. The header
     * pieces are measured against availableWidth, the caption against nearly full width, and the
     * buttons at a fixed height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Measure children

        if (avatarView.getVisibility() != GONE) {
            measureWrapContent(avatarView);
        }


        if (serviceIconView.getVisibility() != GONE) {
            measureWrapContent(serviceIconView);
        }

        int timespanWidth = 0;
        // The local copy scales the margin for the icon and time gaps: twice without a timespan,
        // three times with one. Later uses of this.serviceIconMarginRight read the unscaled field
        // value.
        int serviceIconMarginRight = this.serviceIconMarginRight;
        if (timespan.getVisibility() == GONE) {
            serviceIconMarginRight *= 2;
        } else {
            timespan.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.UNSPECIFIED));
            timespanWidth = timespan.getMeasuredWidth();
            serviceIconMarginRight *= 3;
        }

        //each view has 1x margin on left+right to separate it from other stuff
        int availableWidth = width - avatarView.getMeasuredWidth() - serviceIconView.getMeasuredWidth() - timespanWidth - (itemSpace * 4) - serviceIconMarginRight;

        // The caret shares the title row only when there is no divider. Continuing the example
        // with a 48 px caret: 724-48-10-8 = 658. The divider visibility read here is the one left
        // by the previous measure pass.
        if (reasonDivider.getVisibility() == GONE && caretIconWrapper.getVisibility() != GONE) {
            availableWidth -= caretIconWrapper.getMeasuredWidth() + itemSpace + this.serviceIconMarginRight;
        }


        // titleHeight stacks the face pile, title, subtitle, caption and reshare row in the order
        // onLayout places them.
        int titleHeight = 0;
        if (facePile != null && facePile.getVisibility() != View.GONE) {
            facePile.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            titleHeight += facePile.getMeasuredHeight();
        }
        if (titleView.getVisibility() != GONE) {
            titleView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.UNSPECIFIED));
            titleHeight += titleView.getMeasuredHeight();
        }

        if (subtitle.getVisibility() != GONE) {
            subtitle.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.UNSPECIFIED));
            titleHeight += subtitle.getMeasuredHeight();
        }

        if (statusBody.getVisibility() != GONE) {
            int statusViewWidth = width - itemSpace * 2;
            // The caption is indented beside the avatar unless both title and subtitle are
            // visible. In that case it runs full width below the avatar, with an extra margin gap
            // added to the height.
            if (!(titleView.getVisibility() != GONE && subtitle.getVisibility() != GONE)) {
                statusViewWidth -= (avatarView.getMeasuredWidth() + itemSpace * 2);
            } else {
                titleHeight += this.serviceIconMarginRight;
            }
            statusBody.measure(MeasureSpec.makeMeasureSpec(statusViewWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.UNSPECIFIED));
            titleHeight += statusBody.getMeasuredHeight();
        }

        if (retweetIcon.getVisibility() != GONE && retweetAuthor.getVisibility() != GONE) {
            retweetIcon.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.UNSPECIFIED));
            retweetAuthor.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.UNSPECIFIED));
            titleHeight += Math.max(retweetAuthor.getMeasuredHeight(), retweetIcon.getMeasuredHeight());
        }

        if (avatarView.getVisibility() != GONE) {
            // The title block is never shorter than the avatar.
            titleHeight = Math.max(avatarView.getMeasuredHeight(), titleHeight);
        }

        int topMostViewHeight = titleHeight;
        if (reasonTextField.getVisibility() != GONE) {
            reasonTextField.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.UNSPECIFIED));
            // The divider is shown only when content sits below the reason, and it adds its own
            // height plus two itemSpace gaps. onLayout and the caret placement read the visibility
            // set here.
            if (titleHeight > 0) {
                reasonDivider.setVisibility(VISIBLE);
                reasonDivider.measure(MeasureSpec.makeMeasureSpec(width - itemSpace*2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelSize(R.dimen.search_header_divider_height), MeasureSpec.EXACTLY));
                titleHeight += reasonDivider.getMeasuredHeight() + itemSpace * 2;
            }else {
                reasonDivider.setVisibility(GONE);
            }
            topMostViewHeight = (reasonTextField.getMeasuredHeight() + titleHeight);
        }

        // If nothing but the time is visible, the block takes the timespan height, so the view
        // does not collapse to padding only.
        if (topMostViewHeight == 0 && timespan.getVisibility() != GONE) {
            //no text shown, timestamp is only element shown
            topMostViewHeight = timespan.getMeasuredHeight();
        }

        if (caretIconWrapper.getVisibility() != GONE) {
            measureWrapContent(caretIconWrapper);
        }

        int attrViewHeight = 0;
        int buttonHeight = getResources().getDimensionPixelSize(R.dimen.mini_button_height);

        // Every visible button is measured exactly at buttonHeight, so attrViewHeight ends as
        // buttonHeight if any button is visible and 0 otherwise.
        for (View v : buttons) {
            if (v.getVisibility() != GONE) {
                v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
                attrViewHeight = v.getMeasuredHeight();
            }
        }

        // Example: content 120, caret 48 and itemSpace 10 give max(120, 28) = 120. Adding a 40 px
        // button row and 20 of padding makes 180. The padding drops to a single itemSpace when no
        // header element is visible.
        int h = Math.max(topMostViewHeight, caretIconWrapper.getMeasuredHeight() - itemSpace * 2) + attrViewHeight + (titleView.getVisibility() == VISIBLE || subtitle.getVisibility() == VISIBLE || avatarView.getVisibility() != GONE || timespan.getVisibility() != GONE || caretIconWrapper.getVisibility() != GONE ? itemSpace * 2 : itemSpace);
        setMeasuredDimension(width, h);
    }


    /**
     * Places children top-down from an itemSpace inset: reason, divider, avatar and title row,
     * then subtitle, caption, reshare row and buttons. It relies on the measured sizes and divider
     * visibility from onMeasure.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int width = right - left;

        // Layout children

        final int leftPadding = itemSpace;
        int contentTopPadding = leftPadding;

        if (reasonTextField.getVisibility() != GONE) {
            reasonTextField.layout(leftPadding, contentTopPadding, leftPadding + reasonTextField.getMeasuredWidth(), contentTopPadding + reasonTextField.getMeasuredHeight());
            contentTopPadding += reasonTextField.getMeasuredHeight() + itemSpace;
            if (reasonDivider.getVisibility() != GONE) {
                reasonDivider.layout(leftPadding, contentTopPadding, leftPadding + reasonDivider.getMeasuredWidth(), contentTopPadding + reasonDivider.getMeasuredHeight());
                contentTopPadding += reasonDivider.getMeasuredHeight() + itemSpace;
            }
        }

        if (avatarView.getVisibility() != GONE) {
            avatarView.layout(leftPadding, contentTopPadding, leftPadding + avatarView.getMeasuredHeight(), contentTopPadding + avatarView.getMeasuredWidth());
        }

        if (facePile != null && facePile.getVisibility() != GONE) {
            facePile.layout(leftPadding, contentTopPadding, leftPadding + facePile.getMeasuredWidth(), contentTopPadding + facePile.getMeasuredHeight());
        }

        boolean noAttributionButtons = true;
        for (View v : buttons) {
            if (v.getVisibility() != GONE) {
                noAttributionButtons = false;
                break;
            }
        }

        // With only an avatar and one text line, and no buttons, caption or reshare row, the text
        // is centred on the avatar. Example: avatar 80, title 30, subtitle measured at 0 gives
        // 40-15-0 = 25 px lower.
        if (noAttributionButtons && avatarView.getVisibility() != GONE && (titleView.getVisibility() == GONE || subtitle.getVisibility() == GONE) && statusBody.getVisibility() == GONE && retweetIcon.getVisibility() == GONE) {
            contentTopPadding += avatarView.getMeasuredHeight() / 2 - titleView.getMeasuredHeight() / 2 - subtitle.getMeasuredHeight() / 2;
        }

        // The text column starts one itemSpace right of the avatar, or at the left inset when the
        // avatar is gone.
        int contentLeftPadding = avatarView.getVisibility() != GONE ? leftPadding + avatarView.getMeasuredHeight() + leftPadding : leftPadding;

        titleView.layout(contentLeftPadding, contentTopPadding, contentLeftPadding + titleView.getMeasuredWidth(), contentTopPadding + titleView.getMeasuredHeight());
        int attributionTextBottom = contentTopPadding + titleView.getMeasuredHeight();

        int serviceIconLeft = contentLeftPadding + titleView.getMeasuredWidth() + serviceIconMarginRight;
        int serviceIconRight = serviceIconView.getVisibility() != GONE ? serviceIconLeft + serviceIconView.getMeasuredWidth() : contentLeftPadding + titleView.getMeasuredWidth();
        // The service icon sits one margin right of the title and is centred vertically on the
        // title line.
        serviceIconView.layout(serviceIconLeft, contentTopPadding + (titleView.getMeasuredHeight() - serviceIconView.getMeasuredHeight()) / 2, serviceIconRight, (contentTopPadding + (titleView.getMeasuredHeight() - serviceIconView.getMeasuredHeight()) / 2) + serviceIconView.getMeasuredHeight());

        // The caret is pinned to the right edge. With no divider and a visible avatar, it is
        // raised so the inner icon lines up with the title top, clamped at 0. Example: top 10,
        // wrapper 48, icon 24 gives 10-12, so 0.
        if (caretIconWrapper.getVisibility() != GONE) {
            int wrapperTop = 0;
            if (reasonDivider.getVisibility() == GONE && avatarView.getVisibility() != GONE) {
                wrapperTop = Math.max(0, contentTopPadding - (caretIconWrapper.getMeasuredHeight() - caretIcon.getMeasuredHeight()) / 2);
            }
            caretIconWrapper.layout(width - caretIconWrapper.getMeasuredWidth(), wrapperTop, width, wrapperTop + caretIconWrapper.getMeasuredHeight());
        }

        if (timespan.getVisibility() != GONE) {

            // When a reason is shown without a divider, the time moves up to the reason's row.
            if (reasonTextField.getVisibility() != GONE && reasonDivider.getVisibility() == GONE) {
                contentTopPadding = itemSpace;
            }

            // The time is right-aligned, ending left of the caret when the caret shares its row
            // and otherwise one itemSpace from the edge.
            int timespanRight = width - (caretIconWrapper.getVisibility() != GONE && reasonDivider.getVisibility() == GONE ? caretIconWrapper.getMeasuredWidth() : itemSpace);
            timespan.layout((timespanRight - timespan.getMeasuredWidth()), contentTopPadding, timespanRight, contentTopPadding + timespan.getMeasuredHeight());
        }
        // The following rows start under the title, which discards the centring and time-row
        // adjustments made above.
        contentTopPadding = attributionTextBottom;

        if (subtitle.getVisibility() != GONE) {
            subtitle.layout(contentLeftPadding, contentTopPadding, contentLeftPadding + subtitle.getMeasuredWidth(), contentTopPadding + subtitle.getMeasuredHeight());
            contentTopPadding += subtitle.getMeasuredHeight();
        }

        // Uses the same condition as onMeasure: indented beside the avatar, or full width at least
        // one margin below it.
        if (statusBody.getVisibility() != GONE) {
            if (!(titleView.getVisibility() != GONE && subtitle.getVisibility() != GONE)) {
                statusBody.layout(contentLeftPadding, contentTopPadding, contentLeftPadding + statusBody.getMeasuredWidth(), contentTopPadding + statusBody.getMeasuredHeight());
            } else {
                contentTopPadding = Math.max(avatarView.getBottom() + serviceIconMarginRight, contentTopPadding);
                statusBody.layout(leftPadding, contentTopPadding, leftPadding + statusBody.getMeasuredWidth(), contentTopPadding + statusBody.getMeasuredHeight());
            }
            contentTopPadding += statusBody.getMeasuredHeight();
        }

        if (retweetIcon.getVisibility() != GONE && retweetAuthor.getVisibility() != GONE) {
            // The returned row height advances the vertical cursor.
            contentTopPadding += layoutViewsHorizontally(contentLeftPadding, contentTopPadding, retweetViews);
        }

        contentTopPadding += serviceIconMarginRight;

        // Attributions buttons
        layoutViewsHorizontally(contentLeftPadding, contentTopPadding, buttons);
    }


    /**
     * The caret hint is always attempted. The like and comment hints are attempted only for
     * Flipboard items, using the buttons created by the last bindItem.
     */
    public void logActionHints() {
        HintManager.instance.tryShowHint(caretIcon, "caret");
        if (primaryItem.isFlipboardItem()) {
            HintManager.instance.tryShowHint(likeButton, "likeButtonInlineActionHint");
            HintManager.instance.tryShowHint(commentButton, "commentButtonInlineActionHint");
        }
    }

    /**
     * bindItem overrides this with 100000 when simplified is set.
     */
    public void setStatusMaxLines(int max) {
        statusBody.setMaxLines(max);
    }

    /**
     * A GONE caret is left out of the width deduction, the height calculation and the time
     * placement.
     */
    public void setCaretEnabled(boolean enabled) {
        caretIconWrapper.setVisibility(enabled ? VISIBLE : GONE);
    }

    /**
     * Returns true when every child other than the caret wrapper and timespan is GONE, and also
     * when there are no children.
     */
    public final boolean isContentEmpty() {
        for (int i = 0, l = getChildCount(); i < l; i++) {
            View c = getChildAt(i);
            if (c != caretIconWrapper && c != timespan && c.getVisibility() != GONE) {
                return false;
            }
        }
        return true;
    }

}
