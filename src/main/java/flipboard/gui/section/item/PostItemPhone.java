/*
 * Fills, measures and positions the child views of one post tile inside a given container
 * ViewGroup, serving as that container's PostItemController. bindViews finds the container's views
 * and creates the service info row, the small attribution row and an action bar with no parent.
 * bind fills the views from a FeedItem and Section. measureContent attaches or detaches the
 * optional rows for the available size, picks a PostItemView.Layout through chooseLayout when none
 * is bound, and measures every child. layoutContent then places the children from those measured
 * sizes and attachment states, so the calls must run in the order bindViews, bind, measureContent,
 * layoutContent.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.abtest.Experiments;
import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLMediaViewGroup;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.section.AttributionPublisher;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.AttributionSmall;
import flipboard.gui.section.ItemActionBar;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

import java.util.Collections;
import java.util.List;

/**
 * Also listens for clicks and long clicks on the media view, which bind registers, and hands both
 * on to the container.
 */
public class PostItemPhone implements View.OnClickListener, View.OnLongClickListener, PostItemController {
    /**
     * Null when the container is in edit mode. bindViews, measureContent and openComments use it
     * directly, so they need a real activity.
     */
    final FlipboardActivity activity;

    /**
     * Set by setHighlighted and passed to chooseLayout as isHeroEligible, so it only affects which
     * layout is chosen.
     */
    private boolean timeSpanShown;
    /**
     * Becomes true in setLayout. While it is false, measureContent chooses a layout itself, and
     * after that every later measure keeps the chosen layout even if the size changes.
     */
    public boolean layoutBound;
    public PostItemView.Layout layout;

    /**
     * Set by bind; measureContent reads its image and title, and openComments passes it on.
     */
    FeedItem feedItem;
    Section section;

    /**
     * Hosts every child view; attachView and detachView add the optional rows to it and remove
     * them.
     */
    public final ViewGroup container;

    FLStaticTextView titleView;
    public FLStaticTextView excerptView;
    @Bind(R.id.post_caret) FLChameleonImageView caretIcon;
    @Bind(R.id.caret_wrapper) View caretWrapper;
    public FLMediaViewGroup mediaView;
    FLLabelTextView imageAttributionView;
    AttributionSmall attributionSmall;
    AttributionServiceInfo serviceInfoView;
    @Bind(R.id.item_post_publisher) public AttributionPublisher publisherAttribution;
    ItemActionBar actionBar;
    View gradientView;
    public View gradientTopHalfView;

    /**
     * Measured width of the media view, cached by the IMAGE_RIGHT and IMAGE_RIGHT_FULL_HEIGHT
     * branches of measureContent. Once it is nonzero it is reused as the image width, so repeated
     * measures keep the image size. Zero means nothing is cached yet. getImageHeight and
     * setImageHeight read and write this field.
     */
    private int imageWidth = 0;
    /**
     * Pixel size of the item_space_mini dimension. It is the unit for every gap and gradient
     * margin below.
     */
    private int miniSpace;

    /**
     * Set through setDividerVisible. It makes bind request croppable images, makes chooseLayout
     * return IMAGE_TOP, and takes 100 dp from the IMAGE_TOP image area.
     */
    private boolean cropImages = false;
    /**
     * Set through setInverted. It is passed to chooseLayout as preferFullBleed, and in measure and
     * layout it adds the action_bar_height dimension above the service info row.
     */
    private boolean actionBarPadded;
    /**
     * Set by reset and passed to chooseLayout as doNotRecycle. For an image item this rules out
     * the image layouts unless one of the earlier flags applies.
     */
    private boolean dirty;
    /**
     * Set in bind when the item has an image and an attribution string; measure and layout then
     * reserve room for imageAttributionView.
     */
    private boolean hasImageAttribution;

    /**
     * Opens the comments for the item and section last passed to bind, tagged "layout_button", so
     * it needs bind to have run.
     */
    static void openComments(PostItemPhone phone) {
        SocialHelper.openComments(phone.feedItem, phone.section, phone.activity, "layout_button");
    }

    /**
     * In edit mode the context is not cast to FlipboardActivity. miniSpace is read once here for
     * all later measuring.
     */
    public PostItemPhone(Context context, ViewGroup container) {
        this.activity = container.isInEditMode() ? null : (FlipboardActivity) context;
        this.container = container;
        Resources res = context.getResources();
        this.miniSpace = res.getDimensionPixelSize(R.dimen.item_space_mini);
    }

    /**
     * Forwards a tap on the media view to the container, so tapping the image behaves like tapping
     * the tile.
     */
    @Override
    public void onClick(View v) {
        container.performClick();
    }

    /**
     * Returns the container's own long-click result, so the event counts as handled exactly when
     * the container handles it.
     */
    @Override
    public boolean onLongClick(View v) {
        return container.performLongClick();
    }

    /**
     * Must run before bind and measureContent, which use every field set here.
     */
    @Override
    public final void bindViews() {
        titleView = (FLStaticTextView) container.findViewById(R.id.title);
        excerptView = (FLStaticTextView) container.findViewById(R.id.excerpt);
        mediaView = (FLMediaViewGroup) container.findViewById(R.id.image);
        gradientView = container.findViewById(R.id.gradient);
        gradientTopHalfView = container.findViewById(R.id.gradient_top_half);
        imageAttributionView = (FLLabelTextView) container.findViewById(R.id.post_image_attribution);

        // These three views start without a parent and stay off screen until measureContent
        // attaches them. ButterKnife then fills the annotated caret and publisher fields from the
        // container.
        serviceInfoView = (AttributionServiceInfo) View.inflate(activity, R.layout.attribution_item_phone, null);
        attributionSmall = (AttributionSmall) View.inflate(activity, R.layout.attribution_item_small, null);
        actionBar = new ItemActionBar(activity);
        ButterKnife.bind(this, container);
    }

    /**
     * Only index 0 returns a view. It comes from the action bar when the action bar is attached,
     * and from the small attribution row otherwise; any other index gives null.
     */
    @Override
    public final View getButtonView(int index) {
        switch (index) {
            case 0: {
                if (actionBar.getParent() != null) {
                    return actionBar.getActionView(index);
                } else {
                    return attributionSmall.getChildView(index);
                }
            }

            default:
                return null;
        }
    }

    /**
     * For index 0 the listener goes on both candidate views, skipping a null one, so the button
     * works whichever row measureContent leaves attached. Other indexes are ignored.
     */
    @Override
    public final void setButtonClickListener(int index, View.OnClickListener listener) {
        switch (index) {
            case 0: {
                View actionView = actionBar.getActionView(index);
                if (actionView != null) {
                    actionView.setOnClickListener(listener);
                }

                View smallView = attributionSmall.getChildView(index);
                if (smallView != null) {
                    smallView.setOnClickListener(listener);
                }
                break;
            }
        }
    }

    /**
     * Only stores the flag in actionBarPadded; it takes effect at the next layout choice and in
     * the top offsets.
     */
    @Override
    public final void setInverted(boolean inverted) {
        this.actionBarPadded = inverted;
    }

    /**
     * Only stores the flag in timeSpanShown, which chooseLayout uses to allow FULL_BLEED.
     */
    @Override
    public final void setHighlighted(boolean highlighted) {
        this.timeSpanShown = highlighted;
    }

    /**
     * Only marks the controller as dirty, which chooseLayout later receives as doNotRecycle.
     */
    @Override
    public final void reset() {
        dirty = true;
    }

    /**
     * The bottom padding is always zero. Before bindViews has run the call does nothing.
     */
    @Override
    public final void setImagePadding(int left, int top, int right) {
        if (mediaView != null) {
            mediaView.setPadding(left, top, right, 0);
        }
    }

    /**
     * Must be set before bind to change which images bind loads, since bind reads cropImages.
     */
    @Override
    public final void setDividerVisible(boolean visible) {
        cropImages = visible;
    }

    /**
     * Needs bindViews to have run. It fills text and images, binds the three attribution rows and
     * the action bar, and wires the small row and the caret to click closures.
     */
    @Override
    public final void bind(Section section, FeedItem item) {
        this.feedItem = item;
        this.section = section;

        String title = item.getStrippedTitle();
        // A null stripped title hides the title view, and nothing shown here makes it visible
        // again.
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        item.getPrimaryItem().getOriginal();

        String excerpt = item.getStrippedExcerptText();
        // With no stripped excerpt, the primary item's plain text is used; if both are null, the
        // excerpt view is hidden.
        if (excerpt == null) {
            excerpt = item.getPrimaryItem().getPlainText();
        }
        if (excerpt != null) {
            excerptView.setTextWithLanguage(excerpt, item.language);
        } else {
            excerptView.setVisibility(View.GONE);
        }

        // The attribution string is shown in upper case, and hasImageAttribution makes measuring
        // reserve room for it.
        if (item.hasImage()) {
            if (item.imageAttribution != null) {
                hasImageAttribution = true;
                imageAttributionView.setText(item.imageAttribution.toUpperCase());
                imageAttributionView.setVisibility(View.VISIBLE);
            }
            // With cropImages the croppable image list is used; otherwise only the item's main
            // image.
            List<Image> images = cropImages ? item.getCroppableImages(4) : Collections.singletonList(item.getImage());
            // An empty list leaves the media view without new images.
            if (images.size() > 0) {
                mediaView.setImages(images, this, this);
            }
        } else {
            mediaView.setVisibility(View.GONE);
        }

        attributionSmall.bindItem(section, item);
        serviceInfoView.bindItem(section, item);
        serviceInfoView.setCaretEnabled(!item.hideCaretIcon);
        actionBar.setItem(section, item);

        attributionSmall.setOnClickListener(new PostItemPhoneClosure(this));

        publisherAttribution.bindItem(section, item);
        // While the service info row is visible and the item shows a timeline date, the publisher
        // row hides its own time span. measureContent turns the span back on when it swaps the
        // service info row for the caret.
        if (serviceInfoView.getVisibility() == View.VISIBLE && !item.hideTimelineDate()) {
            publisherAttribution.setTimeSpanVisible(false);
        }

        caretWrapper.setOnClickListener(new PostItemPhoneClosure2(this, section, item));
    }

    @Override
    public final FeedItem getItem() {
        return feedItem;
    }

    /**
     * Returns the cached media width field, the same value that setImageHeight stores.
     */
    @Override
    public final int getImageHeight() {
        return imageWidth;
    }

    @Override
    public final void setImageHeight(int height) {
        imageWidth = height;
    }

    @Override
    public final PostItemView.Layout getLayout() {
        return layout;
    }

    /**
     * Marks the layout as bound and applies its visibility rules at once.
     */
    @Override
    public final void setLayout(PostItemView.Layout layout) {
        this.layout = layout;
        layoutBound = true;
        updateLayout();
    }

    /**
     * Applies the visibility and colour rules of the current layout. FULL_BLEED shows the bottom
     * gradient, hides the excerpt and turns the title white; every other layout hides the
     * gradient, shows the excerpt and makes the title black.
     */
    private void updateLayout() {
        gradientView.setVisibility(layout == PostItemView.Layout.FULL_BLEED ? View.VISIBLE : View.GONE);
        excerptView.setVisibility(layout == PostItemView.Layout.FULL_BLEED ? View.GONE : View.VISIBLE);

        if (attributionSmall.getVisibility() == View.VISIBLE) {
            // Only rows that are visible at this point are inverted. measureContent inverts
            // attached rows again for FULL_BLEED.
            attributionSmall.setInverted(layout == PostItemView.Layout.FULL_BLEED);
        }

        if (serviceInfoView.getVisibility() == View.VISIBLE) {
            serviceInfoView.setInverted(layout == PostItemView.Layout.FULL_BLEED);
            actionBar.setInverted(layout == PostItemView.Layout.FULL_BLEED);
        }

        titleView.setTextColor(layout == PostItemView.Layout.FULL_BLEED ? container.getResources().getColor(R.color.white) :
                container.getResources().getColor(R.color.black));

        // For IMAGE_RIGHT the image attribution label is hidden. Every other layout clears the
        // excerpt's blocked area, which measureContent sets again only in its IMAGE_RIGHT branch.
        if (layout != PostItemView.Layout.IMAGE_RIGHT) {
            excerptView.setBlockedArea(null, 0, 0);
        } else if (layout != PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            imageAttributionView.setVisibility(View.GONE);
        }

        // NO_IMAGE hides the media view; every other layout shows it.
        mediaView.setVisibility(layout == PostItemView.Layout.NO_IMAGE ? View.GONE : View.VISIBLE);
        container.requestLayout();
    }

    /**
     * Needs bind to have run, since it reads feedItem. It first decides which rows are attached
     * and subtracts their measured heights from areaHeight. Next it fixes the layout if none is
     * bound. It then sizes the title and measures image, title and excerpt into the remaining
     * height, branching by layout. layoutContent depends on the attachment states and sizes left
     * here.
     */
    @Override
    public final void measureContent(int widthSpec, int heightSpec) {
        Image image = feedItem.getImage();
        // These locals hold the source image's original pixel size and hide the field of the same
        // name. A bare imageWidth below means this value; this.imageWidth means the cached media
        // width.
        int imageWidth = image != null? image.original_width : 0;
        int imageHeight = image != null ? image.original_height: 0;
        
        // w and h are the full spec sizes, while width and height exclude the container padding.
        // Text is fitted to the inner size; full-width rows and images use w.
        int w = View.MeasureSpec.getSize(widthSpec);
        int h = View.MeasureSpec.getSize(heightSpec);
        int width = w - container.getPaddingLeft() - container.getPaddingRight();
        int height = h - container.getPaddingTop() - container.getPaddingBottom();
        float scale = activity.getResources().getDisplayMetrics().density;

        // Converts the inner size to dp for the thresholds below. With a density that is not
        // positive, the pixel values are kept.
        float heightDp = height;
        float widthDp = width;
        if (scale > 0) {
            heightDp = height / scale;
            widthDp = width / scale;
        }
        // A tile is too long when its full height in dp exceeds Experiments.getLimit() and its
        // inner width is over 300 dp. For example, a 640 px inner width at density 2 is 320 dp, so
        // only the height test decides.
        boolean tooLong = (int) (h / scale) > Experiments.getLimit() && widthDp > 300;

        boolean isFactiva = ("factiva".equals(feedItem.service));
        // Fast scroll shows the compact caret wrapper instead of the service info row. It is off
        // for too-long tiles and for items whose service is "factiva".
        boolean enableFastScroll = (!tooLong && !isFactiva);
        if (enableFastScroll) {
            detachView(serviceInfoView);
            attachView(caretWrapper);
            if (!feedItem.hideTimelineDate()) {
                publisherAttribution.setTimeSpanVisible(true);
            }
            // Measured with unspecified specs so the caret keeps its natural size, which the title
            // and layoutContent use to stay clear of it.
            caretWrapper.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        } else {
            detachView(caretWrapper);
            attachView(serviceInfoView);
        }

        // Picks the extra rows. A too-long tile gets the action bar and drops the small
        // attribution row. A tile over 140 dp tall and 220 dp wide gets the publisher row and the
        // action bar. Smaller tiles drop both, and keep the small row only if its title, topic tag
        // or flip button is visible.
        if (tooLong) {
            attachView(actionBar);
            detachView(attributionSmall);
        } else if (heightDp > 140 && widthDp > 220) {
            attachView(publisherAttribution);
            attachView(actionBar);
        } else {
            // Don't show an extra row if we have nothing to put in it.
            detachView(actionBar);
            detachView(publisherAttribution);
            if (attributionSmall.titleTextView.getVisibility() == View.VISIBLE || attributionSmall.topicTagView.getVisibility() == View.VISIBLE ||
                    attributionSmall.flipButton.getVisibility() == View.VISIBLE) {
                attachView(attributionSmall);
            } else {
                detachView(attributionSmall);
            }
        }
        // A publisher row that bound itself as GONE is removed, so it takes no height and
        // layoutContent skips it.
        if (publisherAttribution.getVisibility() == View.GONE) {
            detachView(publisherAttribution);
        }

        // Starts from the full height, padding included. Each attached row subtracts its measured
        // height, leaving the room for image, title and excerpt.
        int areaHeight = h;

        // The publisher row is fitted to the inner width and also costs one miniSpace gap, the
        // same gap layoutContent puts after it.
        if (publisherAttribution.getParent() != null) {
            int extraWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int extraHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            publisherAttribution.measure(extraWidthSpec, extraHeightSpec);
            areaHeight -= (publisherAttribution.getMeasuredHeight() + miniSpace);
        }

        // The small attribution, service info and action bar rows all take the full width w.
        if (attributionSmall.getParent() != null) {
            int extraWidthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            int extraHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            attributionSmall.measure(extraWidthSpec, extraHeightSpec);
            areaHeight -= attributionSmall.getMeasuredHeight();
        }
        if (serviceInfoView.getParent() != null) {
            int extraWidthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            int extraHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            serviceInfoView.measure(extraWidthSpec, extraHeightSpec);
            // In IMAGE_TOP an empty service info row is drawn inverted over the image, under a top
            // gradient two miniSpace taller than the row, so it takes no height. The check sees
            // the layout from an earlier setLayout; before any layout is set it does not match.
            if (layout == PostItemView.Layout.IMAGE_TOP && serviceInfoView.isContentEmpty()) {
                serviceInfoView.setInverted(true);
                gradientTopHalfView.setVisibility(View.VISIBLE);

                int extraMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
                extraHeightSpec = MeasureSpec.makeMeasureSpec(serviceInfoView.getMeasuredHeight() + miniSpace*2, MeasureSpec.EXACTLY);
                gradientTopHalfView.measure(extraMeasureSpec, extraHeightSpec);
            } else {
                areaHeight -= serviceInfoView.getMeasuredHeight();
            }
        }
        if (actionBar.getParent() != null) {
            int extraWidthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            int extraHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            actionBar.measure(extraWidthSpec, extraHeightSpec);
            areaHeight -= actionBar.getMeasuredHeight();
        }
        // Chooses a layout from the inner width and the height left after the rows. setLayout
        // marks it bound, so later measures reuse it.
        if (!layoutBound) {
            setLayout(chooseLayout(width, areaHeight, feedItem, actionBarPadded, timeSpanShown, cropImages, dirty));
            updateLayout();
        }

        // In FULL_BLEED the text is drawn over the image, so every attached row is inverted and
        // the title turns white. This also covers rows that were not visible when updateLayout
        // ran.
        if (layout == PostItemView.Layout.FULL_BLEED) {
            gradientView.setVisibility(View.VISIBLE);
            if (attributionSmall.getParent() != null) {
                attributionSmall.setInverted(true);
            }
            if (serviceInfoView.getParent() != null) {
                serviceInfoView.setInverted(true);
            }
            if (actionBar.getParent() != null) {
                actionBar.setInverted(true);
            }
            titleView.setTextColor(container.getResources().getColor(R.color.white));
        }

        // NO_IMAGE and IMAGE_RIGHT also give up the top padding, clamped at zero. The caret is
        // grey in those two layouts and white in the others.
        if (layout == PostItemView.Layout.NO_IMAGE || layout == PostItemView.Layout.IMAGE_RIGHT) {
            areaHeight = Math.max(0, areaHeight - container.getPaddingTop());
            if (enableFastScroll) {
                caretIcon.setDefaultColorResource(R.color.grey_text_attribution);
            }
        } else if (enableFastScroll) {
            caretIcon.setDefaultColorResource(R.color.white);
        }

        // Only IMAGE_TOP with a known source width measures the image at this point.
        if (imageWidth > 0 && layout == PostItemView.Layout.IMAGE_TOP) {
            if (hasImageAttribution) {
                int attributionWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
                // The attribution label may use at most half of the remaining height, and the
                // height it takes is removed before the image is sized.
                int attributionHeightSpec = MeasureSpec.makeMeasureSpec(areaHeight / 2, MeasureSpec.AT_MOST);
                imageAttributionView.measure(attributionWidthSpec, attributionHeightSpec);
                areaHeight = Math.max(0, areaHeight - imageAttributionView.getMeasuredHeight());
            }

            // With cropImages the image leaves 100 dp for text. At density 2 with 900 px
            // remaining, for example, the image may be at most 700 px tall.
            int imageAreaHeight = cropImages ? areaHeight - (int) (100 * scale) : areaHeight;

            int imageWidthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            int imageHeightSpec = MeasureSpec.makeMeasureSpec(imageAreaHeight, MeasureSpec.AT_MOST);
            mediaView.measure(imageWidthSpec, imageHeightSpec);

            // A label that came out wider than the image is measured again at the image's width,
            // keeping its height exact.
            if (imageAttributionView.getMeasuredWidth() > mediaView.getMeasuredWidth()) {
                int attributionWidthSpec = MeasureSpec.makeMeasureSpec(mediaView.getMeasuredWidth(), MeasureSpec.AT_MOST);
                int attributionHeightSpec = MeasureSpec.makeMeasureSpec(imageAttributionView.getMeasuredHeight(), MeasureSpec.EXACTLY);
                imageAttributionView.measure(attributionWidthSpec, attributionHeightSpec);
            }

            areaHeight = Math.max(0, areaHeight - mediaView.getMeasuredHeight());
        }

        // scale title based on view height and text length
        int textLength = 0;
        if (feedItem.title != null) {
            textLength = feedItem.title.length();
        }

        float widthFactor = widthDp;
        // use image height to normalize title if we're in image_top mode
        float heightFactor = heightDp;
        // For IMAGE_TOP the title thresholds use the height left after the image, in dp.
        if (layout == PostItemView.Layout.IMAGE_TOP) {
            heightFactor -= mediaView.getMeasuredHeight() / scale;
        }

        // The first matching rule sets the title size. Tiny: an image layout with a width under
        // 300 dp or a height factor under 130. Small: width under 300, height under 250 dp, or a
        // title over 100 characters. Large: width over 500, height over 250 and a title under 60
        // characters. Otherwise normal. A NO_IMAGE tile of 360 by 400 dp with an 80-character
        // title gets normal.
        if ((layout != PostItemView.Layout.NO_IMAGE) && (widthFactor < 300 || heightFactor < 130)) {
            // if we have an image in collapsed mode, allow less room for text
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.section_post_title_tiny));
        } else if (widthFactor < 300 || heightDp < 250 || textLength > 100) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.section_post_title_small));
        } else if (widthFactor > 500 && heightDp > 250 && textLength < 60 ) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.section_post_title_large));
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.section_post_title_normal));
        }

        if (layout == PostItemView.Layout.FULL_BLEED) {
            // In FULL_BLEED the image fills the whole tile, padding included.
            mediaView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

            // The top gradient covers the service info row, plus the action bar height when
            // actionBarPadded is set, plus six miniSpace gaps. Without a service info row the
            // gradient is hidden.
            int topHeight = 0;
            if (serviceInfoView.getParent() != null) {
                topHeight += serviceInfoView.getMeasuredHeight();
                if (actionBarPadded) {
                    topHeight += container.getResources().getDimensionPixelSize(R.dimen.action_bar_height);
                }
            }
            if (topHeight > 0) {
                topHeight += miniSpace * 6;
                gradientTopHalfView.setVisibility(View.VISIBLE);
                gradientTopHalfView.measure(MeasureSpec.makeMeasureSpec(mediaView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(topHeight, MeasureSpec.EXACTLY));
            } else {
                gradientTopHalfView.setVisibility(View.GONE);
            }

            if (titleView.getVisibility() == View.VISIBLE) {
                // The title may use at most the inner width and the remaining height.
                titleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(areaHeight, MeasureSpec.AT_MOST));
                areaHeight = Math.max(0, areaHeight - titleView.getMeasuredHeight());
                if (enableFastScroll) {
                    // Avoid the caret in the upper right corner by measuring the title again.
                    if (areaHeight < caretWrapper.getMeasuredHeight()) {
                        // When less height than the caret's is left below the title, the title is
                        // measured again, narrower by the caret's width, at the same height.
                        titleView.measure(MeasureSpec.makeMeasureSpec(width - caretWrapper.getMeasuredWidth(), MeasureSpec.AT_MOST),
                                MeasureSpec.makeMeasureSpec(titleView.getMeasuredHeight(), MeasureSpec.EXACTLY));
                    }
                }
            }

            // The bottom gradient spans the title, six miniSpace gaps and any attached small
            // attribution row and action bar, covering the text stacked at the bottom.
            int gradientHeight = titleView.getMeasuredHeight() + miniSpace*6;
            if (attributionSmall.getParent() != null) {
                gradientHeight += attributionSmall.getMeasuredHeight();
            }
            if (actionBar.getParent() != null) {
                gradientHeight += actionBar.getMeasuredHeight();
            }
            gradientView.measure(MeasureSpec.makeMeasureSpec(mediaView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(gradientHeight, MeasureSpec.EXACTLY));
        } else if (titleView.getVisibility() == View.VISIBLE && layout != PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            // full height mode has custom title measurement
            if (enableFastScroll && (layout == PostItemView.Layout.NO_IMAGE || layout == PostItemView.Layout.IMAGE_RIGHT)) {
                // In NO_IMAGE and IMAGE_RIGHT with the caret shown, the title reserves a top-right
                // block sized from the caret icon and the gap, and takes exactly the inner width.
                titleView.setBlockedArea(FLStaticTextView.BlockType.TOP_RIGHT, width - caretIcon.getMeasuredWidth() - miniSpace, caretIcon.getMeasuredHeight());
                titleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(areaHeight, MeasureSpec.AT_MOST));
            } else {
                // Otherwise the title may use at most the inner width and the remaining height.
                titleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(areaHeight, MeasureSpec.AT_MOST));
            }
            areaHeight = Math.max(0, areaHeight - titleView.getMeasuredHeight());
        }

        // One miniSpace gap separates the title from the content below it.
        areaHeight = Math.max(0, areaHeight - miniSpace);
        // IMAGE_RIGHT first tries half the inner width at the source aspect ratio. A 600 px inner
        // width and a 1200 by 800 image give 300 by 200 px.
        if (layout == PostItemView.Layout.IMAGE_RIGHT) {
            int imageViewWidth = width / 2;
            int imageViewHeight = imageViewWidth * imageHeight / imageWidth;
            // One more miniSpace is kept free below the image, clamped at zero.
            int availableHeight = Math.max(0, areaHeight - miniSpace);

            // image scaled to width is too tall, work backwards
            if (imageViewHeight > availableHeight) {
                // When that is too tall, the height is capped at the available height and the
                // width is taken from the aspect ratio. With 150 px available, the same image
                // becomes 225 by 150 px.
                imageViewHeight = availableHeight;
                imageViewWidth = imageViewHeight * imageWidth / imageHeight;

                // A width cached by an earlier measure replaces the computed one, so the image
                // keeps its width between passes.
                if (this.imageWidth != 0) {
                    imageViewWidth = this.imageWidth;
                }

                // An image of 100 px width or less collapses to zero size. A wider one leaves room
                // for the attribution label inside the capped height.
                if (imageViewWidth > 100) {
                    int addHeight = 0;

                    if (hasImageAttribution) {
                        imageAttributionView.measure(MeasureSpec.makeMeasureSpec(imageViewWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(imageViewHeight, MeasureSpec.AT_MOST));
                        addHeight += imageAttributionView.getMeasuredHeight();
                    }
                    mediaView.measure(MeasureSpec.makeMeasureSpec(imageViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(imageViewHeight - addHeight, MeasureSpec.EXACTLY));
                    // Caches the measured width for later passes and for getImageHeight.
                    this.imageWidth = mediaView.getMeasuredWidth();
                } else {
                    mediaView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                }
            } else {
                // The image fits. Its width is exact only when a cached width exists, and
                // otherwise at most the computed width. Its height is exact after any attribution
                // label's height is taken off.
                int imageViewWidthSpec = MeasureSpec.AT_MOST;
                if (this.imageWidth != 0) {
                    imageViewWidthSpec = MeasureSpec.EXACTLY;
                    imageViewWidth = this.imageWidth;
                }

                if (hasImageAttribution) {
                    imageAttributionView.measure(MeasureSpec.makeMeasureSpec(imageViewWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(imageViewHeight, MeasureSpec.AT_MOST));
                }

                int mediaHeight = (hasImageAttribution ? (imageViewHeight - imageAttributionView.getMeasuredHeight()) : imageViewHeight);
                mediaView.measure(MeasureSpec.makeMeasureSpec(imageViewWidth, imageViewWidthSpec), MeasureSpec.makeMeasureSpec(mediaHeight, MeasureSpec.EXACTLY));
                this.imageWidth = mediaView.getMeasuredWidth();

                // Ensure the attribution view isn't wider than the image view
                if ((hasImageAttribution) && (imageAttributionView.getMeasuredWidth() > mediaView.getMeasuredWidth())) {
                    imageAttributionView.measure(MeasureSpec.makeMeasureSpec(mediaView.getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(imageViewHeight, MeasureSpec.AT_MOST));
                }
            }
            if (excerptView.getVisibility() == View.VISIBLE) {
                // calculate where the image might end (to flow excerpt around it)
                int topSpace = mediaView.getMeasuredHeight() + miniSpace;
                if (hasImageAttribution) {
                    topSpace += imageAttributionView.getMeasuredHeight();
                }
                // The block is measured from the excerpt's top. layoutContent puts the publisher
                // row at the image's top with the excerpt below it, so that row's height and gap
                // are taken off.
                if (publisherAttribution.getParent() != null) {
                    topSpace -= (publisherAttribution.getMeasuredHeight() + miniSpace);
                }
                // The excerpt takes the inner width and wraps around a top-right block starting at
                // width minus the image width minus miniSpace. Its height is at most
                // availableHeight.
                excerptView.setBlockedArea(FLStaticTextView.BlockType.TOP_RIGHT, width - mediaView.getMeasuredWidth() - miniSpace, topSpace);
                excerptView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST));
            }
            if (layout == PostItemView.Layout.IMAGE_RIGHT) {
                if (publisherAttribution.getParent() != null) {
                    // The publisher row is measured again to the width left of the image, less
                    // three miniSpace gaps, keeping its earlier height.
                    publisherAttribution.measure(
                            MeasureSpec.makeMeasureSpec(w - mediaView.getMeasuredWidth() - (3 * miniSpace), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(publisherAttribution.getMeasuredHeight(), MeasureSpec.EXACTLY));
                }
            }
        } else if (layout == PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            // The image height is the inner height less the attached small attribution row,
            // service info row and action bar; the publisher row is not taken off.
            if (attributionSmall.getParent() != null) {
                height -= attributionSmall.getMeasuredHeight();
            }
            if (serviceInfoView.getParent() != null) {
                height -= serviceInfoView.getMeasuredHeight();
            }
            if (actionBar.getParent() != null) {
                height -= actionBar.getMeasuredHeight();
            }

            Image image1 = feedItem.getImage();
            int imageViewHeight = height;
            // The width follows the aspect ratio but is capped at two fifths of the inner width.
            // With 400 px of height, a 1200 by 800 image and a 700 px inner width, this gives
            // min(600, 280) = 280 px.
            int imageViewWidth = Math.min(image1.original_width * imageViewHeight / image1.original_height, width * 2 / 5);

            // A cached width is reused as an exact width; otherwise the computed width is an upper
            // bound.
            int imageViewWidthSpec = MeasureSpec.AT_MOST;
            if (this.imageWidth != 0) {
                imageViewWidthSpec = MeasureSpec.EXACTLY;
                imageViewWidth = this.imageWidth;
            }

            // An image of 100 px width or less collapses to zero size, as in IMAGE_RIGHT.
            if (imageViewWidth > 100) {
                mediaView.measure(MeasureSpec.makeMeasureSpec(imageViewWidth, imageViewWidthSpec), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                mediaView.measure(MeasureSpec.makeMeasureSpec(0, imageViewWidthSpec), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
            }

            this.imageWidth = mediaView.getMeasuredWidth();
            // The tiny-title check uses the dp width left of the image. At density 2, 360 dp minus
            // a 280 px image and a 16 px gap leaves 212 dp, so the title becomes tiny.
            int titleWidth = (int) (widthDp - (this.imageWidth + miniSpace) / scale);
            if (titleWidth < 300 || heightFactor < 130) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.section_post_title_tiny));
            }
            // From here, width is the strip left of the image, and title and excerpt are measured
            // into it.
            width -= mediaView.getMeasuredWidth() + miniSpace;

            if (titleView.getVisibility() == View.VISIBLE) {
                heightSpec = MeasureSpec.makeMeasureSpec(areaHeight, MeasureSpec.AT_MOST);
                titleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), heightSpec);

                areaHeight = Math.max(0, areaHeight - titleView.getMeasuredHeight());
            }

            if (publisherAttribution.getParent() != null) {
                publisherAttribution.measure(
                        MeasureSpec.makeMeasureSpec(w - this.imageWidth - (3 * miniSpace), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(publisherAttribution.getMeasuredHeight(), MeasureSpec.EXACTLY));
            }

            // With the caret shown, the top gradient takes exactly the image's measured size and
            // is laid over it.
            if (enableFastScroll) {
                gradientTopHalfView.setVisibility(View.VISIBLE);
                gradientTopHalfView.measure(MeasureSpec.makeMeasureSpec(mediaView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mediaView.getMeasuredHeight(), MeasureSpec.EXACTLY));
            }

            areaHeight = Math.max(0, areaHeight - miniSpace);
            if (excerptView.getVisibility() == View.VISIBLE) {
                excerptView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(areaHeight, MeasureSpec.AT_MOST));
            }
        } else {
            // The other layouts leave one more gap and give the excerpt whatever height remains.
            areaHeight = Math.max(0, areaHeight - miniSpace);
            if (excerptView.getVisibility() == View.VISIBLE) {
                excerptView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(areaHeight, MeasureSpec.AT_MOST));
            }
        }
    }

    /**
     * Places children relative to the container from the sizes and attachment states left by
     * measureContent. The shared rows come first, then the content of the current layout.
     */
    @Override
    public final void layoutContent(int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        int paddingLeft = container.getPaddingLeft();
        int paddingTop = container.getPaddingTop();
        
        // bottom tracks the lowest free y. Each attached bottom row lowers it by its measured
        // height: the small attribution row starts there, and the action bar starts above it.
        int bottom = height;
        if (attributionSmall.getParent() != null) {
            bottom = bottom - attributionSmall.getMeasuredHeight();
            attributionSmall.layout(0, bottom, attributionSmall.getMeasuredWidth(), height);
        }

        // The service info row or caret moves down by the action bar height when actionBarPadded
        // is set.
        int topBarHeight = 0;
        if (actionBarPadded) {
            topBarHeight = container.getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        }
        // measureContent attaches only one of the service info row and the caret wrapper; the
        // caret goes against the right edge.
        if (serviceInfoView.getParent() != null) {
            serviceInfoView.layout(0, topBarHeight, serviceInfoView.getMeasuredWidth(), topBarHeight + serviceInfoView.getMeasuredHeight());
        } else if (caretWrapper.getParent() != null) {
            int left = width - caretWrapper.getMeasuredWidth();
            caretWrapper.layout(left, topBarHeight, left + caretWrapper.getMeasuredWidth(), topBarHeight + caretWrapper.getMeasuredHeight());
        }

        // lay out action bar
        if (actionBar.getParent() != null) {
            bottom = bottom - actionBar.getMeasuredHeight();
            actionBar.layout(0, bottom, actionBar.getMeasuredWidth(), height);
        }

        // IMAGE_TOP stacks the image, its attribution, the title, the publisher row and the
        // excerpt from the top, with miniSpace gaps.
        if (layout == PostItemView.Layout.IMAGE_TOP) {
            int top = 0;
            // An empty service info row lies over the image, as set up in measureContent, so only
            // a row with content pushes the image down.
            if (serviceInfoView.getParent() != null && !serviceInfoView.isContentEmpty()) {
                top += serviceInfoView.getMeasuredHeight();
            }

            if (gradientTopHalfView.getVisibility() != View.GONE) {
                gradientTopHalfView.layout(0, 0, 0 + gradientTopHalfView.getMeasuredWidth(), 0 + gradientTopHalfView.getMeasuredHeight());
            }

            // draw image
            mediaView.layout(0, top, 0 + mediaView.getMeasuredWidth(), top + mediaView.getMeasuredHeight());
            top += mediaView.getMeasuredHeight();
            if (hasImageAttribution) {
                // The attribution label is right-aligned to the image and shifted left by the
                // container's left padding.
                int attributionLeft = 0 + mediaView.getMeasuredWidth() - imageAttributionView.getMeasuredWidth() - container.getPaddingLeft();
                imageAttributionView.layout(attributionLeft, top, attributionLeft + imageAttributionView.getMeasuredWidth(), top + imageAttributionView.getMeasuredHeight());
                top += imageAttributionView.getMeasuredHeight();
            }

            // Each block below adds its height plus one miniSpace to top, matching the gaps
            // subtracted while measuring.
            top += miniSpace;
            if (titleView.getVisibility() == View.VISIBLE) {
                titleView.layout(paddingLeft, top, paddingLeft + titleView.getMeasuredWidth(), top + titleView.getMeasuredHeight());
                top += titleView.getMeasuredHeight() + miniSpace;
            }
            if (publisherAttribution.getParent() != null) {
                publisherAttribution.layout(paddingLeft, top, paddingLeft + publisherAttribution.getMeasuredWidth(), top + publisherAttribution.getMeasuredHeight());
                top += publisherAttribution.getMeasuredHeight() + miniSpace;
            }
            if (excerptView.getVisibility() == View.VISIBLE) {
                int excerptWidth = excerptView.getMeasuredWidth();
                excerptView.layout(paddingLeft, top, paddingLeft + excerptWidth, top + excerptView.getMeasuredHeight());
            }
        } else if (layout == PostItemView.Layout.FULL_BLEED) {
            // The image fills the tile, and both gradients and the text are drawn over it.
            mediaView.layout(0, 0, mediaView.getMeasuredWidth(), mediaView.getMeasuredHeight());

            if (gradientTopHalfView.getVisibility() != View.GONE) {
                gradientTopHalfView.layout(0, 0, 0 + gradientTopHalfView.getMeasuredWidth(), 0 + gradientTopHalfView.getMeasuredHeight());
            }

            // The bottom gradient ends at the image's bottom edge and rises by its measured
            // height.
            int top = mediaView.getMeasuredHeight();
            int gradientTop = top - gradientView.getMeasuredHeight();
            gradientView.layout(0, gradientTop, mediaView.getMeasuredWidth(), top);

            // top moves upward from one miniSpace above the image bottom, and by the attribution
            // label's height when there is one.
            top -= miniSpace;
            if (hasImageAttribution) {
                int attributionLeft = mediaView.getMeasuredWidth() + paddingLeft - imageAttributionView.getMeasuredWidth();
                imageAttributionView.layout(attributionLeft, top, attributionLeft + imageAttributionView.getMeasuredWidth(), top + imageAttributionView.getMeasuredHeight());
                top -= imageAttributionView.getMeasuredHeight();
            }

            // The title ends one miniSpace above the bottom rows when the small attribution row is
            // absent or inverted; otherwise it ends at top.
            if (titleView.getVisibility() == View.VISIBLE) {
                if (attributionSmall.getParent() == null || attributionSmall.inverted) {
                    bottom -= miniSpace;
                } else {
                    bottom = top;
                }
                top = bottom - titleView.getMeasuredHeight();
                titleView.layout(paddingLeft, top, paddingLeft + titleView.getMeasuredWidth(), top + titleView.getMeasuredHeight());
            }
        } else if (layout == PostItemView.Layout.IMAGE_RIGHT || layout == PostItemView.Layout.NO_IMAGE) {
            // Title first, then the image right-aligned next to the publisher row and the excerpt,
            // which wraps around it through the block set in measureContent.
            int top = paddingTop;
            
            if (serviceInfoView.getParent() != null) {
                top += serviceInfoView.getMeasuredHeight();
            }

            // draw title
            if (titleView.getVisibility() != View.GONE) {
                titleView.layout(paddingLeft, top, paddingLeft + titleView.getMeasuredWidth(), top + titleView.getMeasuredHeight());
                top += titleView.getMeasuredHeight() + miniSpace;
            }

            // draw image
            if (mediaView.getVisibility() != View.GONE) {
                // The image starts at the current top, one miniSpace in from the right edge.
                int left = width - miniSpace - mediaView.getMeasuredWidth();
                mediaView.layout(left, top, left + mediaView.getMeasuredWidth(), top + mediaView.getMeasuredHeight());

                // The attribution label, when visible, sits one miniSpace below the image at the
                // same left edge.
                int imageBottom = mediaView.getBottom();
                if (imageAttributionView.getVisibility() != View.GONE) {
                    int attributionTop = imageBottom + miniSpace;
                    imageAttributionView.layout(left, attributionTop, left + imageAttributionView.getMeasuredWidth(), attributionTop + imageAttributionView.getMeasuredHeight());
                }
            }

            if (publisherAttribution.getParent() != null) {
                publisherAttribution.layout(paddingLeft, top, paddingLeft + publisherAttribution.getMeasuredWidth(), top + publisherAttribution.getMeasuredHeight());
                top += publisherAttribution.getMeasuredHeight() + miniSpace;
            }

            // draw excerpt
            excerptView.layout(paddingLeft, top, paddingLeft + excerptView.getMeasuredWidth(), top + excerptView.getMeasuredHeight());
        } else if (layout == PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            // IMAGE_RIGHT_FULL_HEIGHT puts the image on the right, with title, publisher row and
            // excerpt stacked in the strip to its left.
            int top = paddingTop;

            if (serviceInfoView.getParent() != null) {
                // Save enough height for the serviceInfo bar
                top += serviceInfoView.getMeasuredHeight();
            }

            // draw image
            int imageLeft = r - miniSpace - mediaView.getMeasuredWidth();
            // The image's right edge is at r minus miniSpace, and it spans its measured height
            // from the current top.
            int imageBottom = top + mediaView.getMeasuredHeight();
            mediaView.layout(imageLeft, top, r - miniSpace, imageBottom);

            // draw gradient view over it
            if (caretWrapper.getParent() != null) {
                // The top gradient gets the same frame as the image when the caret is attached.
                gradientTopHalfView.layout(imageLeft, top, r - miniSpace, imageBottom);
            }

            // draw title
            titleView.layout(paddingLeft, top, paddingLeft + titleView.getMeasuredWidth(), top + titleView.getMeasuredHeight());
            top += titleView.getMeasuredHeight() + miniSpace;

            // draw attribution
            if (publisherAttribution.getParent() != null) {
                publisherAttribution.layout(paddingLeft, top, paddingLeft + publisherAttribution.getMeasuredWidth(), top + publisherAttribution.getMeasuredHeight());
                top += publisherAttribution.getMeasuredHeight() + miniSpace;
            }

            // draw excerpt
            int excerptBottom = top + excerptView.getMeasuredHeight();
            // The excerpt takes the height that measureContent gave it.
            excerptView.layout(paddingLeft, top, paddingLeft + excerptView.getMeasuredWidth(), excerptBottom);
        }
    }

    /**
     * Posts PostItemPhoneClosure3 for this controller to the main thread, to run after 500 ms.
     */
    @Override
    public final void scheduleTracking() {
        FlipboardManager.instance.postToMainThreadDelayed(new PostItemPhoneClosure3(this), 500L);
    }

    /**
     * Chooses a layout from a pixel size, the item's image and four flags, all converted to dp
     * with the app's display density. The earlier flags take priority, and every path that fails a
     * test ends in NO_IMAGE.
     */
    public static PostItemView.Layout chooseLayout(int width, int height, FeedItem item, boolean preferFullBleed, boolean isHeroEligible, boolean prefShowImageDivider, boolean doNotRecycle) {
        float scale = FlipboardApplication.instance.getResources().getDisplayMetrics().density;
        int widthDp = (int) (width / scale);
        int heightDp = (int) (height / scale);

        // prefShowImageDivider wins over preferFullBleed, and both are checked before the item is
        // looked at.
        if (prefShowImageDivider) {
            return PostItemView.Layout.IMAGE_TOP;
        } else if (preferFullBleed) {
            return PostItemView.Layout.FULL_BLEED;
        } else if (item.hasImage() && !doNotRecycle) {
            // The tile needs a nonzero size and an area of at least 21000 square dp, such as 210
            // by 100 dp; a 360 by 300 dp tile qualifies.
            if (width != 0 && height != 0 && widthDp * heightDp >= 210 * 100) {
                Image image = item.getImage();

                int imageWidth = image != null ? image.original_width : 0;
                int imageHeight = image != null ? image.original_height : 0;

                if (imageWidth != 0 && imageHeight != 0) {
                    // The image's height when scaled to the full width. A 1200 by 800 image on a
                    // 720 px width is 480 px, or 240 dp at density 2.
                    float imageHeightPixels = (float) imageHeight / imageWidth * width;
                    float imageHeightDp = imageHeightPixels / scale;
                    // The source pixel width is compared with the width in dp divided by 1.3; 1200
                    // is more than 360 / 1.3, which is about 277.
                    boolean isLandscape = imageWidth > (widthDp / 1.3);

                    // FULL_BLEED needs hero eligibility, a scaled image over 0.8 of the tile
                    // height, a landscape image and no graphic. The example gives 240 / 300 = 0.8,
                    // which is not enough.
                    if (isHeroEligible && (imageHeightDp / heightDp) > .8 && isLandscape && !image.isGraphic()) {
                        return PostItemView.Layout.FULL_BLEED;
                        // enough vertical space to show full aspect image above the text
                    } else if (((int) ((height - imageHeightPixels) / scale) > (item.getStrippedTitle() == null ? 0 : (item.getStrippedTitle().length() > 3 ? 40 : 0) +
                            (item.getStrippedTitle().length() > 40 ? 40 : 0))) &&
                            imageWidth > imageHeight && isLandscape) {

                        // Reached when the dp height left below the scaled image exceeds the title
                        // allowance and the image is wider than tall and landscape. The allowance
                        // is 0 with no title or up to 3 characters, 40 above 3 and 80 above 40.
                        // The example leaves (600 − 480) / 2 = 60 dp, enough for a 20-character
                        // title but not a 50-character one.
                        return PostItemView.Layout.IMAGE_TOP;
                        // side-by-side layout
                    } else if (heightDp >= 180 && ((float) imageWidth / imageHeight * heightDp / widthDp) > 0.5f) {
                        // Side by side needs at least 180 dp of height and an image aspect ratio
                        // times heightDp over widthDp above 0.5; the example gives 1.5 × 300 / 360
                        // = 1.25.
                        return PostItemView.Layout.IMAGE_RIGHT;
                    } else {
                        // Short tiles and images too narrow for the side-by-side test get the
                        // full-height image column.
                        return PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT;
                    }
                } else {
                    // A missing image, or one with a zero width or height, falls back to NO_IMAGE.
                    return PostItemView.Layout.NO_IMAGE;
                }
            } else {
                // Too small a tile gets no image.
                return PostItemView.Layout.NO_IMAGE;
            }
        } else {
            // Items without an image, and image items when doNotRecycle is set, get NO_IMAGE.
            return PostItemView.Layout.NO_IMAGE;
        }
    }

    /**
     * Adds the view only when it has no parent, so repeated measures can call it freely.
     * measureContent and layoutContent read the attachment state back through getParent.
     */
    private void attachView(View view) {
        if (view.getParent() == null) {
            container.addView(view);
        }
    }

    /**
     * Removes the view only when it has a parent, so calling it on a detached view does nothing.
     */
    private void detachView(View view) {
        if (view.getParent() != null) {
            container.removeView(view);
        }
    }
}
