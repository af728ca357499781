/*
 * Fills the tablet social bar for one feed item. bindStatus reads the public fields item, section,
 * statusItem, provenanceItem and serviceConfig, so they must be set before it runs. It writes the
 * flipped-by attribution, the original status's author, service icon, text, age and activity
 * summary into views it looks up by id under the root it is given. Taps on the wired views go to
 * onClick, which opens the item's comments. As a commentary observer the bar rebinds itself on
 * every change and stops observing provenanceItem and statusItem when it is detached.
 */
package flipboard.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.HasCommentaryItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Strings;
import flipboard.util.FLTextUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageLoader;
import flipboard.util.Log;
import flipboard.util.SocialHelper;
import flipboard.util.TimeFormatter;

public class SocialBarTablet extends LinearLayout implements View.OnClickListener, HasCommentaryItem.CommentaryChangedObserver {
    public static final Log log = Log.get("social-bar");

    public FeedItem item;
    public Section section;

    /**
     * Source of the activity summary line in bindStatus; the bar stops observing it on detach.
     */
    public FeedItem provenanceItem;
    /**
     * Read for the avatar when there is social context and for the host name and source URL
     * fallbacks when there is none, so it must be non-null whenever those branches run.
     */
    public FeedItem statusItem;
    /**
     * May be null; the service icon and the like icon beside the summary then stay hidden.
     */
    public ConfigService serviceConfig;

    public FLToolbar toolbar;
    /**
     * While true, draw paints only the toolbar child; change it through setToolbarShown so the
     * view is redrawn.
     */
    public boolean toolbarShown;

    @SuppressLint("NewApi")
    public SocialBarTablet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SocialBarTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SocialBarTablet(Context context) {
        super(context);
    }

    /**
     * Expects item to be non-null and to have a primary item; onCommentaryChanged passes the bar
     * itself as stat.
     */
    public final void bindStatus(final View stat) {
        // if this item is a flipped item, populate the flipped attribution display
        final FeedItem primary = item.getPrimaryItem();
        // The primary counts as flipped when getOriginal returns a different object (an identity
        // comparison) and its service is "flipboard"; only then is the flipped attribution shown.
        if (primary != primary.getOriginal() && primary.service.equals("flipboard")) {
            final View flipped = stat.findViewById(R.id.attribution_flipped);
            DisplayUtil.setVisibility(flipped, View.VISIBLE);
            FLMediaView authorIcon = (FLMediaView) flipped.findViewById(R.id.status_author_icon);
            FLLabelTextView authorName = (FLLabelTextView) flipped.findViewById(R.id.flipped_author_name);
            FLMediaView serviceIcon = (FLMediaView) flipped.findViewById(R.id.flipped_service_icon);
            FLLabelTextView subtitle = (FLLabelTextView) flipped.findViewById(R.id.flipped_subtitle);

            // Falls back to the default avatar when there is no author image or it has no image
            // URL.
            if (primary.authorImage != null && primary.authorImage.getImage() != null) {
                ImageLoader.with(authorIcon.getContext()).load(primary.authorImage.getImage()).into(authorIcon);
            }
            else {
                authorIcon.setBitmap(R.drawable.avatar_default);
            }
            authorName.setText(primary.getAuthorDisplayName());

            // The service icon loads only when a config exists for the primary's service and it
            // has an icon16URL; otherwise the view keeps what it had.
            ConfigService service = FlipboardManager.instance.getConfigService(primary.service);
            if (service != null) {
                if (service.icon16URL != null) {
                    ImageLoader.with(serviceIcon.getContext()).load(service.icon16URL).into(serviceIcon);
                }
            }
            FeedSectionLink flippedFrom = primary.getMagazineSectionLink();
            if (flippedFrom != null) {
                if (flippedFrom.title != null) {
                    subtitle.setText(flippedFrom.title);
                }
            }

            // tapping on the flipped attribution opens the item's detail
            flipped.setTag(primary);
            flipped.setOnClickListener(this);
        }

        // The main status area always describes the original of the primary item, whether or not
        // it was flipped.
        final FeedItem status = item.getPrimaryItem().getOriginal();

        final View original = stat.findViewById(R.id.status_container_original);

        // Tagged with the original status and wired to onClick, like the flipped attribution.
        original.setTag(status);
        original.setOnClickListener(this);

        // author avatar of the original status
        final FLMediaView authorIcon = (FLMediaView) original.findViewById(R.id.status_author_icon);
        String author = status.getAuthorDisplayName();
        // With social context the avatar comes from the status and the service icon can show;
        // without it the avatar and name come from the author section link.
        boolean socialContextCase = item.hasSocialContext();
        if (socialContextCase) {
            // Social post case
            if (status.authorImage != null && status.authorImage.getImage() != null) {
                ImageLoader.with(getContext()).load(statusItem.authorImage.getImage()).into(authorIcon);
            }
            else {
                authorIcon.setBitmap(R.drawable.avatar_default);
            }
        }
        else {
            // The name falls back in this order: the author link title, then statusItem's host
            // display name, then the host taken from statusItem's source URL, and otherwise the
            // status display name set above.
            FeedSectionLink authorLink = item.getAuthorSectionLink();
            if (authorLink != null && authorLink.image != null && authorLink.image.getImage() != null) {
                DisplayUtil.setVisibility(authorIcon, View.VISIBLE);
                ImageLoader.with(getContext()).load(authorLink.image.getImage()).into(authorIcon);
            }
            else {
                // With no usable link image the avatar is removed from layout instead of showing a
                // placeholder.
                DisplayUtil.setVisibility(authorIcon, View.GONE);
            }
            if (authorLink != null) {
                author = authorLink.title;
            }
            else if (statusItem.hostDisplayName != null) {
                author = statusItem.hostDisplayName;
            }
            else if (statusItem.sourceURL != null) {
                author = Strings.extractHost(statusItem.sourceURL);
            }
        }
        // A null author leaves the label's previous text in place.
        if (author != null) {
            ((TextHost) stat.findViewById(R.id.status_author)).setText(author);
        }

        FLMediaView serviceIcon = (FLMediaView) stat.findViewById(R.id.service_icon);
        // The service icon is visible only when there is social context and serviceConfig has an
        // icon16URL; every other case hides it.
        if (socialContextCase) {
            DisplayUtil.setVisibility(serviceIcon, View.VISIBLE);
            if (serviceConfig != null && serviceConfig.icon16URL != null) {
                ImageLoader.with(getContext()).load(serviceConfig.icon16URL).into(serviceIcon);
            }
            else {
                DisplayUtil.setVisibility(serviceIcon, View.GONE);
            }
        }
        else {
            DisplayUtil.setVisibility(serviceIcon, View.GONE);
        }

        TextView text = (TextView) stat.findViewById(R.id.author_text);
        FeedItem inline = null;
        // Only the first inline item is considered, and only when it has an audioURL.
        if (item.inlineItems != null && item.inlineItems.size() > 0) {
            FeedItem inlineme = item.inlineItems.get(0);
            if (inlineme.audioURL != null) {
                inline = inlineme;
            }
        }

        String statusText = null;
        // Text source priority: the item's own description if it is audio, then the inline audio
        // item's description, then the status's plain text.
        if (item.isAudio()) {
            statusText = item.description;
        }
        else if (inline != null && inline.isAudio()) {
            statusText = inline.description;
        } else {
            statusText = status.getPlainText();
        }

        if (statusText != null && statusText.length() > 0) {
            // Text is passed through CommonUtils.ellipsize with a limit of 1000 before links are
            // built, so the span positions refer to the shortened text.
            statusText = CommonUtils.ellipsize(statusText, 1000);

            // With section links the text gets linked spans built by FLTextUtil for this section
            // and the item's flintAd, labelled "sectionLink".
            if (item.sectionLinks != null && item.sectionLinks.size() > 0) {
                text.setText(FLTextUtil.createLinkedText(statusText, item.sectionLinks, section, item.flintAd, "sectionLink"));
            }
            else {
                text.setText(statusText);
            }
        }
        else {
            // Empty or null text hides the text view.
            text.setVisibility(View.GONE);
        }

        StringBuilder ageText = new StringBuilder();
        // dateCreated is taken as seconds; the cast to long comes before the multiply, so values
        // above 2147483 seconds do not overflow int when turned into milliseconds.
        ageText.append(TimeFormatter.formatTimeAgo(getContext(), (long) status.dateCreated * 1000L));
        // The visibility name, when present, follows the age after the list separator string.
        if (item.visibilityDisplayName != null) {
            ageText.append(getResources().getString(R.string.list_tags_separator));
            ageText.append(item.visibilityDisplayName);
        }
        ((TextHost) stat.findViewById(R.id.status_age)).setText(ageText.toString());

        TextHost socialText = (TextHost) stat.findViewById(R.id.provenance);
        FLChameleonImageView socialImage = (FLChameleonImageView) stat.findViewById(R.id.provenance_image);

        String socialLine = ProvenanceFormatter.buildActivitySummary(getContext(), provenanceItem);
        // An empty or null summary hides both the text and the icon and clears the text; otherwise
        // the icon shows only when serviceConfig is non-null.
        if (TextUtils.isEmpty(socialLine)) {
            socialText.setVisibility(View.GONE);
            socialImage.setVisibility(View.GONE);
            socialText.setText(null);
        }
        else {
            socialText.setText(socialLine);
            socialText.setVisibility(View.VISIBLE);
            if (serviceConfig != null) {
                socialImage.setImageResource(FlipboardUtil.getSocialLikeIcon(serviceConfig));
                FlipboardUtil.styleAttributionView(socialImage, false, false);
                socialImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Every wired view opens the comments of the bar's item, whichever view was tapped; the
     * context must be a FlipboardActivity or the cast throws.
     */
    @Override
    public void onClick(View view) {
        SocialHelper.openComments(item, section, (FlipboardActivity) getContext(), "detail_button");
    }

    /**
     * Any commentary change rebinds the whole bar, using the bar as the root for the id lookups.
     */
    @Override
    public void onCommentaryChanged(HasCommentaryItem item, int changedAuthors) {
        bindStatus(this);
    }

    /**
     * Stops observing both items so a detached bar is not rebound; null items are skipped.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (this.provenanceItem != null) {
            this.provenanceItem.removeObserver(this);
        }
        if (this.statusItem != null) {
            this.statusItem.removeObserver(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Row that, after the normal LinearLayout measure, re-measures the original status view to an
     * exact width: the container width minus the measured widths of the flipped attribution,
     * separator and toolbar, and also minus the back button and two socialbar paddings when that
     * button is visible.
     */
    public static class StatusContainer extends LinearLayout {
        private View originalStatus;
        private View fadingSeparator;
        private View attributionFlipped;
        private View toolbar;
        private View backButton;

        public StatusContainer(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public StatusContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // Children are looked up on every measure, and all five ids must exist in the layout
            // or the width arithmetic throws.
            originalStatus = findViewById(R.id.status_container_original);
            fadingSeparator = findViewById(R.id.fading_seperator);
            attributionFlipped = findViewById(R.id.attribution_flipped);
            toolbar = findViewById(R.id.toolbar);
            backButton = findViewById(R.id.back_to_flipboard_button);
            int availWidth = width;
            if (backButton.getVisibility() == View.VISIBLE) {
                // Example: width 1000, back button 80 and padding 10 give 1000 - 80 - 20 = 900;
                // then attribution 200, separator 20 and toolbar 300 leave 380 for the original
                // status.
                availWidth = (int) (availWidth - backButton.getMeasuredWidth() - getResources().getDimension(R.dimen.socialbar_padding) * 2.0F);
            }
            availWidth -= attributionFlipped.getMeasuredWidth();
            availWidth -= fadingSeparator.getMeasuredWidth();
            availWidth -= toolbar.getMeasuredWidth();
            // The original status keeps the parent's height spec, and the container's own measured
            // size from super is not changed.
            originalStatus.measure(MeasureSpec.makeMeasureSpec(availWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    public final void setToolbarShown(boolean show) {
        // Redraws only when the value actually changes.
        if (toolbarShown != show) {
            toolbarShown = show;
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (toolbarShown) {
            canvas.save();
            // Translates to the toolbar's layout position so it is drawn where layout placed it;
            // the rest of the bar, background included, is skipped.
            canvas.translate(toolbar.getLeft(), toolbar.getTop());
            toolbar.draw(canvas);
            canvas.restore();
        }
        else {
            super.draw(canvas);
        }
    }
}
