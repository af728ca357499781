/*
 * Lays out the attribution for a feed item. onFinishInflate must run first, because it looks up
 * the child views and installs the click handler. bindItem then picks which item supplies the
 * author, avatar and service icon, and whether a flipped-by line or a retweet row appears. It also
 * calls setCommentary to build the subtitle. onMeasure and onLayout then read the child
 * visibilities that binding left behind. They stack an optional flipped-by line above an avatar,
 * with the title, retweet row, service icon and subtitle to its right, and pin the topic tag to
 * the right edge.
 */
package flipboard.gui.section;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.ProvenanceFormatter;
import flipboard.gui.TopicTagView;
import flipboard.model.CommentaryResult;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.util.FLTextUtil;
import flipboard.util.ImageLoader;
import flipboard.util.SocialHelper;
import flipboard.util.TimeFormatter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Displays the author attribution of an item: avatar, title, subtitle, service icon,
 * flipped-by line, retweet author and topic tag.
 */
public class AttributionTablet extends AttributionBase {

    private FLTextView subtitleView;
    private FLTextView flippedTitleView;
    private ImageView retweetIconView;
    private FLLabelTextView retweetAuthorView;
    protected TopicTagView topicTagView;

    /**
     * Icon and author label of the retweet row, assigned only in bindItem's non-flipboard repost
     * branch.
     */
    private List<View> retweetViews;
    /**
     * The reposting item, assigned only when bindItem finds that the primary item wraps a
     * different original.
     */
    protected FeedItem flippedItem;

    /**
     * Source label that is passed with every linked span built by
     * FLTextUtil.createLinkedTextForTheme; bindItem sets it to "sectionLink" before any link text
     * is created.
     */
    private String linkSourceName;

    public AttributionTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast means this view can only be created with a FlipboardActivity context; any other
        // context throws ClassCastException here.
        activity = (FlipboardActivity) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The fields are used without null checks by binding, measuring and layout, so the
        // inflated layout needs a view for each of these ids.
        avatarView = (ImageView) findViewById(R.id.attribution_avatar);
        titleView = (FLTextView) findViewById(R.id.attribution_title);
        subtitleView = (FLTextView) findViewById(R.id.attribution_subtitle);
        flippedTitleView = (FLTextView) findViewById(R.id.flipped_attribution_title);
        serviceIconView = (FLMediaView) findViewById(R.id.attribution_service_icon);
        retweetIconView = (ImageView) findViewById(R.id.retweet_icon);
        retweetAuthorView = (FLLabelTextView) findViewById(R.id.attribution_retweet_author);
        topicTagView = (TopicTagView) findViewById(R.id.attribution_topic_tag);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // bindItem tags the view with the bound FeedItem, so a click normally opens its
                // comments. A String tag is instead treated as a URL and opened with ACTION_VIEW,
                // and any other tag type is ignored.
                Object tag = getTag();
                if (tag != null) {
                    if (tag instanceof String) {
                        String url = (String) tag;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(intent);
                    } else if (tag instanceof FeedItem) {
                        SocialHelper.openComments((FeedItem) tag, section, (FlipboardActivity) getContext(), "layout_button");
                    }
                }
            }
        });
    }

    @Override
    public final void bindItem(Section section, FeedItem attributionTarget) {
        this.feedItem = attributionTarget;
        this.section = section;
        setTag(attributionTarget);
        // primaryItem starts as the target's primary item. In the repost branch below it is
        // replaced by the original, so the avatar, title, service icon and setCommentary's
        // provenance all describe the original author.
        primaryItem = attributionTarget.getPrimaryItem();
        FeedItem originalItem = primaryItem.getOriginal();

        linkSourceName = "sectionLink";
        FeedSectionLink authorSectionLink = attributionTarget.getAuthorSectionLink();
        // The author-section-link case applies only when the target is its own primary item. The
        // title and avatar come from the link, the service icon is hidden, and no flipped-by or
        // retweet line is built.
        if (attributionTarget == primaryItem && authorSectionLink != null) {
            titleView.setText(authorSectionLink.title);
            if (authorSectionLink.image != null) {
                avatarView.setVisibility(VISIBLE);
                ImageLoader.with(activity).circleCrop().load(authorSectionLink.image)
                        .placeholder(R.drawable.avatar_default).into(avatarView);
            } else {
                avatarView.setVisibility(GONE);
            }
            serviceIconView.setVisibility(GONE);
        } else {
            // If original != primary, this is a repost.
            if (originalItem != primaryItem) {
                // After the swap, flippedItem is the repost (for example a flip into a magazine)
                // and primaryItem is the content it points at.
                flippedItem = primaryItem;
                primaryItem = originalItem;

                // A repost with no service is not treated as a flipboard repost; the check
                // further down also guards against null.
                if ("flipboard".equals(flippedItem.service)) {
                    flippedTitleView.setVisibility(VISIBLE);

                    String userDisplayName = flippedItem.getAuthorDisplayName();
                    FeedSectionLink flippedMagazineLink = flippedItem.getMagazineSectionLink();
                    // If the flip's magazine differs from the section being viewed, the line names
                    // both the user and the magazine, with the magazine title linked. Inside that
                    // magazine only the user is named.
                    if (!section.matchesLink(flippedMagazineLink)) {
                        String flippedText = Format.format(getResources().getString(R.string.flipped_by_user_in_magazine_tablet_format), userDisplayName, flippedMagazineLink.title);
                        flippedTitleView.setText(FLTextUtil.createLinkedTextForTheme(flippedText, Collections.singletonList(flippedMagazineLink), section, attributionTarget.flintAd, linkSourceName, inverted));
                    } else {
                        String flippedText = Format.format(getResources().getString(R.string.flipped_by_user_format), userDisplayName);
                        flippedTitleView.setText(flippedText);
                    }
                } else {
                    FeedItem retweetedItem;
                    // A status target is its own retweet source. Otherwise the author shown in the
                    // retweet row is the original's.
                    if (attributionTarget.isStatus()) {
                        retweetedItem = attributionTarget;
                    } else {
                        retweetedItem = primaryItem;
                    }

                    retweetAuthorView.setVisibility(VISIBLE);
                    retweetAuthorView.setText(retweetedItem.getAuthorDisplayName());
                    retweetIconView.setVisibility(VISIBLE);

                    // This list is handed to layoutViewsHorizontally in onLayout, which only runs when
                    // both views are visible, so it is only read after this assignment.
                    retweetViews = Arrays.asList(new View[]{retweetIconView, retweetAuthorView});
                }
            }

            // The avatar is hidden when the primary item has no author image or that image has no
            // image value; otherwise it loads with a default placeholder.
            if (primaryItem.authorImage == null || primaryItem.authorImage.getImage() == null) {
                avatarView.setVisibility(GONE);
            } else {
                ImageLoader.with(activity).circleCrop().load(primaryItem.authorImage.getImage())
                        .placeholder(R.drawable.avatar_default).into(avatarView);
            }

            boolean hasMagazineLink = false;
            // For flipboard items whose magazine link is not the current section and has a title,
            // the title becomes a linked "user in magazine" string. hasMagazineLink records this
            // so that the plain author name does not overwrite it.
            if (primaryItem.service != null && primaryItem.service.equals("flipboard")) {
                FeedSectionLink magazineLink = primaryItem.getMagazineSectionLink();
                if (magazineLink != null && !section.matchesLink(magazineLink) && magazineLink.title != null) {
                    String titleViewString = Format.format(getResources().getString(R.string.flipped_by_user_in_magazine_format), primaryItem.getAuthorDisplayName(), magazineLink.title);
                    titleView.setText(FLTextUtil.createLinkedTextForTheme(titleViewString, Collections.singletonList(magazineLink), section, attributionTarget.flintAd, linkSourceName, inverted));
                    hasMagazineLink = true;
                }
            }
            if (!hasMagazineLink) {
                titleView.setText(primaryItem.getAuthorDisplayName());
            }

            // The config is looked up before the null check on service, and the icon is hidden for
            // a null service, for "googlereader", or when there is no config or 32px icon URL.
            ConfigService configService = FlipboardManager.instance.getConfigService(primaryItem.service);
            if (primaryItem.service == null || primaryItem.service.equals("googlereader") || configService == null || configService.icon32URL == null) {
                serviceIconView.setVisibility(GONE);
            } else {
                ImageLoader.with(getContext())
                        .load(configService.icon32URL).into(serviceIconView);
            }
        }

        // Must run after primaryItem is settled, because setCommentary builds provenance from it
        // and reads feedItem and section assigned above.
        setCommentary(primaryItem.commentary);

        // The topic tag is shown only when the target has section links, a topic link with a
        // non-empty title, and the view is not inverted. updateColors also hides it once inverted.
        if (attributionTarget.sectionLinks != null && !attributionTarget.sectionLinks.isEmpty()) {
            FeedSectionLink topic = attributionTarget.getTopicSectionLink();
            if (topic != null && !TextUtils.isEmpty(topic.title) && !inverted) {
                topicTagView.bind(attributionTarget, topic);
                topicTagView.setVisibility(VISIBLE);
            }
        }

        // Runs last so hideAvatar overrides every branch that made the avatar visible.
        if (attributionTarget.hideAvatar) {
            avatarView.setVisibility(GONE);
        }
    }

    @Override
    public void setInverted(boolean inverted) {
        // Colours and span colours are reapplied only when the state changes, but the background
        // selector is set on every call.
        if (inverted != this.inverted) {
            this.inverted = inverted;
            updateColors();

            flippedTitleView.setSpanColors(inverted);
            titleView.setSpanColors(inverted);
            subtitleView.setSpanColors(inverted);
        }
        setBackgroundResource(inverted ? R.drawable.rich_item_white_selector : R.drawable.rich_item_grey_selector);
    }

    /**
     * Fills the subtitle with the item's date, its provenance and the referring text, if any.
     * The given commentary is not used.
     */
    @Override
    protected final void setCommentary(CommentaryResult.Item commentary) {
        // Joins the parts with " · ". For example, date "5m" and provenance "P" give "5m · P", and
        // a referral "R" makes it "5m · P · R". When the timeline date is hidden, the separator
        // before the provenance is dropped.
        StringBuilder sb = new StringBuilder();
        if (!feedItem.hideTimelineDate()) {
            // dateCreated is in seconds; multiplying by the long 1000L converts it to milliseconds
            // without int overflow.
            sb.append(TimeFormatter.formatTimeAgo(getContext(), feedItem.dateCreated * 1000L).toString());
        }
        FeedSectionLink referringSectionLink = null;
        String provenanceText = ProvenanceFormatter.buildActivitySummary(getContext(), primaryItem);
        if (provenanceText != null && provenanceText.length() > 0) {
            if (!feedItem.hideTimelineDate()) {
                sb.append(" · ");
            }
            sb.append(provenanceText);
        }
        String referringText = null;
        // Only the first section link of the item's reason is used as the referral.
        if (feedItem.reason != null && feedItem.reason.sectionLinks != null && !feedItem.reason.sectionLinks.isEmpty()) {
            referringSectionLink = feedItem.reason.sectionLinks.get(0);
            referringText = feedItem.reason.text;
        }

        // The referral is shown and linked only when it points somewhere other than the current
        // section. Its text falls back to the link's own referringText, which can still be null
        // and is then not appended.
        if (referringSectionLink != null && !section.matchesLink(referringSectionLink)) {
            subtitleView.setVisibility(VISIBLE);
            if (referringText == null) {
                referringText = referringSectionLink.referringText;
            }
            if (referringText != null) {
                sb.append(" · ").append(referringText);
            }
            subtitleView.setText(FLTextUtil.createLinkedTextForTheme(sb.toString(), Collections.singletonList(referringSectionLink), section, feedItem.flintAd, linkSourceName, inverted));
        } else {
            // Without a usable referral the subtitle is plain, unlinked text, and its visibility
            // and text are changed only when something was appended.
            if (sb.length() > 0) {
                subtitleView.setVisibility(VISIBLE);
                subtitleView.setText(sb.toString());
            }
        }
        // Reapplies title colours so they match the current inverted state after a bind.
        updateColors();

    }

    @Override
    protected final void updateColors() {
        titleView.setTextColor(getResources().getColor(inverted ? R.color.white : R.color.true_black));
        flippedTitleView.setTextColor(getResources().getColor(inverted ? R.color.white : R.color.true_black));
        primaryItem.socialServiceName();
        // Inverted mode never shows the topic tag, whatever bindItem decided.
        if (inverted) {
            topicTagView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
        int tempAvailableMeasure;
        if (avatarView.getVisibility() != GONE) {
            measureWrapContent(avatarView);
        }

        // The width left beside the avatar. For example, width 600, avatar 40, itemSpace 10 and
        // padding 16 on each side give 518. The topic tag may take at most half (259); if it
        // measures 120, the title is measured at exactly 398.
        tempAvailableMeasure = availableWidth - avatarView.getMeasuredWidth() - itemSpace - getPaddingRight() - getPaddingLeft();

        if (topicTagView.getVisibility() != GONE) {
            topicTagView.measure(MeasureSpec.makeMeasureSpec(tempAvailableMeasure / 2, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.UNSPECIFIED));
        }

        tempAvailableMeasure = tempAvailableMeasure - topicTagView.getMeasuredWidth();

        if (titleView.getVisibility() != GONE) {
            titleView.measure(MeasureSpec.makeMeasureSpec(tempAvailableMeasure, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.UNSPECIFIED));
        }

        // The retweet row is measured only when both of its views are visible, which matches the
        // condition onLayout uses.
        if (retweetIconView.getVisibility() != GONE && retweetAuthorView.getVisibility() != GONE) {
            retweetIconView.measure(MeasureSpec.makeMeasureSpec(tempAvailableMeasure, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.UNSPECIFIED));
            retweetAuthorView.measure(MeasureSpec.makeMeasureSpec(tempAvailableMeasure, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.UNSPECIFIED));
        }

        if (serviceIconView.getVisibility() != GONE) {
            measureWrapContent(serviceIconView);
        }

        if (subtitleView.getVisibility() != GONE) {
            // The subtitle shares its row with the service icon, so the icon width plus spacing is
            // taken off first.
            if (serviceIconView.getVisibility() != GONE) {
                tempAvailableMeasure -= (serviceIconView.getMeasuredWidth() + spacing);
            }
            subtitleView.measure(MeasureSpec.makeMeasureSpec(tempAvailableMeasure, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.UNSPECIFIED));
        }

        // The height is the larger of the avatar and the title, subtitle and retweet stack, plus
        // the flipped-by line. For example, avatar 40, title 20, subtitle 16 and no retweet give
        // 40. A flipped line of 18 gives 58, and with spacing 4 three gaps add 12, for 70.
        int textHeight = titleView.getMeasuredHeight() + subtitleView.getMeasuredHeight();
        int quoteHeight = Math.max(retweetAuthorView.getMeasuredHeight(), retweetIconView.getMeasuredHeight());
        int verticalSpacing = spacing * 2;

        int avatarHeight = avatarView.getMeasuredHeight();
        int tempHeight = Math.max(avatarHeight, textHeight + quoteHeight);

        if (flippedTitleView.getVisibility() != GONE) {
            flippedTitleView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.UNSPECIFIED));
            tempHeight += flippedTitleView.getMeasuredHeight();
            verticalSpacing += spacing;
        }
        // When nothing has height, the view measures 0 and no spacing is added.
        if (tempHeight != 0) {
            tempHeight += verticalSpacing;
        }

        setMeasuredDimension(availableWidth, tempHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int h;
        // currentLeft first serves as a top offset: it starts at spacing, moves below the
        // flipped-by line, and is then reset to the left padding for horizontal placement.
        int currentLeft = spacing;
        if (flippedTitleView.getVisibility() != GONE) {
            h = currentLeft;
            flippedTitleView.layout(getPaddingLeft(), h, getPaddingLeft() + flippedTitleView.getMeasuredWidth(), h + flippedTitleView.getMeasuredHeight());
            currentLeft += flippedTitleView.getMeasuredHeight() + spacing;
        }

        h = currentLeft;
        currentLeft = getPaddingLeft();
        int topicTop = h;
        if (avatarView.getVisibility() != GONE) {
            // The avatar's bottom is computed from its measured width, so it is placed as a
            // square.
            avatarView.layout(currentLeft, h, currentLeft + avatarView.getMeasuredWidth(), h + avatarView.getMeasuredWidth());
            currentLeft += avatarView.getMeasuredWidth() + spacing;

            // vertically center the topic tag on the avatar
            topicTop += (avatarView.getMeasuredHeight() - topicTagView.getMeasuredHeight()) / 2;
        }
        int titleLeft = currentLeft;
        int titleTop = h;
        int titleRight = currentLeft + titleView.getMeasuredWidth();
        int titleBottom = h + titleView.getMeasuredHeight();
        // The title sits at the top of the row beside the avatar. titleTop then becomes the
        // title's bottom, which is the cursor for each following row.
        titleView.layout(titleLeft, titleTop, titleRight, titleBottom);
        titleTop = titleBottom;

        // r - l is the view's width, so the tag's right edge sits at the right padding no matter
        // how wide the title is.
        topicTagView.layout(r - l - paddingRight - topicTagView.getMeasuredWidth(), topicTop, r - l - paddingRight, topicTop + topicTagView.getMeasuredHeight());

        if (retweetIconView.getVisibility() != GONE && retweetAuthorView.getVisibility() != GONE) {
            // The value returned for the retweet row is added to titleTop, which pushes the
            // service icon and subtitle below it.
            titleTop += layoutViewsHorizontally(currentLeft, titleTop, retweetViews);
        }

        if (serviceIconView.getVisibility() != GONE) {
            titleLeft = currentLeft;
            titleRight = currentLeft + serviceIconView.getMeasuredWidth();
            // Centres the icon against the title's height. For example, title 20 and icon 16 give
            // an offset of 2 below titleTop.
            h = (titleView.getMeasuredHeight() - serviceIconView.getMeasuredHeight()) / 2;
            serviceIconView.layout(titleLeft, titleTop + h, titleRight, titleTop + h + serviceIconView.getMeasuredHeight());
            currentLeft += serviceIconView.getMeasuredWidth() + spacing;
        }

        // The subtitle starts after the service icon and spacing when the icon is shown, or beside
        // the avatar otherwise.
        if (subtitleView.getVisibility() != GONE) {
            h = titleTop + subtitleView.getMeasuredHeight();
            subtitleView.layout(currentLeft, titleTop, currentLeft + subtitleView.getMeasuredWidth(), h);
        }
    }

}
