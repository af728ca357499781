/*
 * Manages the content of a post card held in a caller-supplied container ViewGroup. bindViews
 * looks up the child views and adds an inflated attribution view. bind fills the title, excerpt
 * and images from a FeedItem. measureContent picks a Layout from the card size and the image's
 * original size and measures each child within a shrinking height and width budget. layoutContent
 * then places the children for that Layout. The calls must run in that order, because each step
 * reads fields set by the earlier ones (item, shareable, hasImageAttribution, layout, largeLayout)
 * and the sizes measured just before.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLMediaViewGroup;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.section.AttributionBase;
import flipboard.gui.section.CoverUtils;
import flipboard.gui.section.item.PostItemView.Layout;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.toolbox.DisplayUtil;
import flipboard.util.FlipboardUtil;

import java.util.Collections;
import java.util.List;

public final class PostItemPresenter implements View.OnClickListener, View.OnLongClickListener, PostItemController {

    /**
     * Recomputed on every measureContent pass and read by layoutContent. It is true only for a
     * full-bleed card at least as large as the screen, where text goes below the image instead of
     * over it.
     */
    private boolean largeLayout = false;
    FeedItem item;
    /**
     * Set in bind. It decides whether the flip button is shown, measured and placed, and whether
     * the delayed hint runs.
     */
    boolean shareable;

    FLStaticTextView title;
    FLStaticTextView excerpt;
    FLMediaViewGroup image;
    FLLabelTextView imageAttributionView;
    AttributionBase attributionView;
    View gradient;
    View gradientTopHalf;
    FLChameleonImageView flipButton;

    /**
     * Chosen in measureContent and used by both measuring and layout. getLayout does not return
     * it.
     */
    PostItemView.Layout layout;
    private boolean inverted;
    /**
     * Set to true in bind when the item has an image with an attribution string. measureContent
     * and layoutContent use it to decide whether to measure imageAttributionView and reserve room
     * for it.
     */
    private boolean hasImageAttribution;

    private final Context context;
    private final ViewGroup container;
    /**
     * Pixel size of item_space_mini, used as the single gap unit between stacked children and
     * around the image.
     */
    private int spacing;

    public PostItemPresenter(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        this.spacing = context.getResources().getDimensionPixelSize(R.dimen.item_space_mini);
    }

    /**
     * Registered as the image click listener in bind, so a tap on the image acts as a tap on the
     * whole card.
     */
    @Override
    public final void onClick(View view) {
        container.performClick();
    }

    /**
     * Registered as the image long-click listener in bind. It returns whatever the container's
     * long-click handling returns.
     */
    @Override
    public final boolean onLongClick(View view) {
        return container.performLongClick();
    }

    /**
     * Must run before bind, because every view field starts null. Each call inflates another
     * attribution_item view and appends it to the container; only the newest one is kept in
     * attributionView.
     */
    @Override
    public final void bindViews() {
        title = (FLStaticTextView) container.findViewById(R.id.title);
        excerpt = (FLStaticTextView) container.findViewById(R.id.excerpt);
        image = (FLMediaViewGroup) container.findViewById(R.id.image);
        gradient = container.findViewById(R.id.gradient);
        gradientTopHalf = container.findViewById(R.id.gradient_top_half);
        imageAttributionView = (FLLabelTextView) container.findViewById(R.id.post_image_attribution);
        attributionView = (AttributionBase) View.inflate(context, R.layout.attribution_item, null);
        container.addView(attributionView);
        flipButton = (FLChameleonImageView) container.findViewById(R.id.flip_button);
    }

    /**
     * Only id 0 maps to a view, the flip button. Any other id returns null.
     */
    @Override
    public final View getButtonView(int buttonId) {
        View ret = null;
        switch (buttonId) {
            case 0:
                ret = flipButton;
                break;
        }

        return ret;
    }

    /**
     * Unknown ids give a null view and are skipped, so this quietly does nothing for them.
     */
    @Override
    public final void setButtonClickListener(int i, View.OnClickListener onClickListener) {
        View button = getButtonView(i);
        if (button != null) {
            button.setOnClickListener(onClickListener);
        }
    }

    /**
     * Only stored here. The next measureContent call then forces the FULL_BLEED layout and inverts
     * the attribution view.
     */
    @Override
    public final void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    @Override
    public final void setHighlighted(boolean b) {

    }

    @Override
    public final void reset() {
        // Do nothing for now
    }

    /**
     * The bottom padding is always set to 0. Before bindViews the image is null and the call has
     * no effect.
     */
    @Override
    public final void setImagePadding(int left, int top, int right) {
        if (image != null) {
            image.setPadding(left, top, right, 0);
        }
    }

    @Override
    public final void setDividerVisible(boolean visible) {

    }

    /**
     * Fills the views bound by bindViews. The title is hidden as INVISIBLE, not GONE, when the
     * item has no stripped title.
     */
    @Override
    public final void bind(Section section, FeedItem item) {
        this.item = item;


        String titleText = item.getStrippedTitle();
        if (titleText != null) {
            title.setText(titleText);
        } else {
            title.setVisibility(View.INVISIBLE);
        }

        // A flip button is offered only when the item allows link sharing and the manager does not
        // report magazines as disabled.
        shareable = item.canShareLink && !FlipboardManager.instance.isMagazineDisabled();

        // With no stripped excerpt, the text falls back to the primary item's plain text. The
        // result of getPrimaryItem is dereferenced without a null check.
        String excerptText = item.getStrippedExcerptText();
        if (excerptText == null) {
            FeedItem primaryItem = item.getPrimaryItem();
            excerptText = primaryItem.getPlainText();
        }
        // Builds an attribution prefix for the excerpt. The source is dropped when the whole
        // section shares one author, and in release builds the author's display name is added. For
        // example, source "S" and author "A" give "S / A • text". With the source dropped, the
        // result is "A • text".
        if (excerptText != null) {
            String attributionSource = CoverUtils.getAttributionSource(item);
            if (section.allSameAuthor) {
                attributionSource = null;
            }
            String userAuthorDisplayName = item.authorDisplayName;
            if (CoverUtils.isReleaseBuild() && userAuthorDisplayName != null) {
                if (attributionSource == null) {
                    attributionSource = userAuthorDisplayName;
                } else {
                    attributionSource = attributionSource + " / " + userAuthorDisplayName;
                }
            }
            if (attributionSource != null) {
                excerptText = attributionSource + " • " + excerptText;
            }
            excerpt.setTextWithLanguage(excerptText, item.language);
        } else {
            excerpt.setVisibility(View.INVISIBLE);
        }

        // The image attribution is upper-cased and shown only for items with an image. An item
        // without an image gets its image view set to GONE, which measureContent then reads as the
        // NO_IMAGE case.
        if (item.hasImage()) {
            if (item.imageAttribution != null) {
                hasImageAttribution = true;
                imageAttributionView.setText(item.imageAttribution.toUpperCase());
                imageAttributionView.setVisibility(View.VISIBLE);
            }
            // Croppable images are preferred. If the list is empty, the single main image is used
            // instead. In both cases this presenter receives the clicks and long clicks.
            List<Image> images = item.getCroppableImages(4);

            if (images.size() > 0) {
                image.setImages(images, this, this);
            } else {
                image.setImages(Collections.singletonList(item.getImage()), this, this);
            }
        } else {
            image.setVisibility(View.GONE);
        }

        attributionView.bindItem(section, item);
    }

    /**
     * Runs in four stages. It chooses the layout, sizes the title text, measures the image block
     * and flip button, then measures attribution, title and excerpt against budgets that shrink as
     * each child is measured.
     */
    @Override
    public final void measureContent(int widthMeasureSpec, int heightMeasureSpec) {
        // width and height hold the image's original pixel size, or 0 when there is no image. They
        // are reused below for the IMAGE_TOP check and the IMAGE_RIGHT aspect math.
        Image itemImage = item.getImage();
        int width = 0;
        int height = 0;
        if (itemImage != null) {
            width = itemImage.original_width;
            height = itemImage.original_height;
        }

        // The content box is the measured size minus the container padding. fullWidth and
        // fullHeight keep the raw sizes for the screen-size test and for full-bleed height math.
        int fullWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int fullHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = fullWidth - container.getPaddingLeft() - container.getPaddingRight();
        int heightSize = fullHeight - container.getPaddingTop() - container.getPaddingBottom();

        // Converts the content size to dp for the card-size thresholds. If density is not
        // positive, the pixel values are used unchanged.
        float dpScale = context.getResources().getDisplayMetrics().density;
        float widthDp = widthSize;
        float heightDp = heightSize;
        if (dpScale > 0) {
            widthDp = widthSize / dpScale;
            heightDp = heightSize / dpScale;
        }
        if (inverted) {
            attributionView.setInverted(true);
            layout = Layout.FULL_BLEED;
        } else {

            // A hidden image, an empty content box or an image with no known size all fall back to
            // NO_IMAGE.
            if (image.getVisibility() == View.VISIBLE) {

                if (widthSize == 0 || heightSize == 0) {
                    layout = Layout.NO_IMAGE;
                } else {
                    float cardRatio = widthSize / (float)heightSize;
                    itemImage = item.getImage();

                    width = 0;
                    height = 0;
                    if (itemImage != null) {
                        width = itemImage.original_width;
                        height = itemImage.original_height;
                    }
                    if (width == 0 || height == 0) {
                        layout = Layout.NO_IMAGE;
                    } else {
                        // bottomHeight is the height in dp left under the image once it is scaled
                        // to the full content width. For example, with a 1000x1600 px content box,
                        // an 800x400 image and density 2, the scaled image is 500 px tall. That
                        // leaves (1600-500)/2 = 550 dp. Since 550 > 240, the image is landscape
                        // and 800 > 1000/3, so IMAGE_TOP is chosen.
                        int bottomHeight = (int) ((heightSize - height / (float)width * widthSize) / dpScale);
                        if (bottomHeight > 240 && width > height && width > widthSize / 3) {
                            layout = Layout.IMAGE_TOP;
                        } else {
                            float imageRatio = width / (float) height;
                            // When the card is more than twice as wide, relative to its height, as
                            // the image is, the image fills the right side at full height with a
                            // top gradient. For example, a 1000x400 card (ratio 2.5) with a
                            // 600x800 image (ratio 0.75) gives 3.33 > 2, so
                            // IMAGE_RIGHT_FULL_HEIGHT is chosen. A smaller value gives
                            // IMAGE_RIGHT.
                            if (imageRatio > 0 && cardRatio / imageRatio > 2.0f) {
                                layout = Layout.IMAGE_RIGHT_FULL_HEIGHT;
                                gradientTopHalf.setVisibility(View.VISIBLE);
                            } else {
                                layout = Layout.IMAGE_RIGHT;
                            }
                        }
                    }
                }
            } else {
                layout = Layout.NO_IMAGE;
            }
        }
        // Reset on every pass so a size change cannot leave a stale large layout. In the large
        // case the attribution is set back to non-inverted, because text is placed below the
        // image.
        largeLayout = false;
        // A full-bleed card that reaches the display thresholds switches to the large layout
        if (fullWidth >= DisplayUtil.getScreenWidth() && fullHeight >= DisplayUtil.getScreenHeight() && layout == Layout.FULL_BLEED) {
            largeLayout = true;
            attributionView.setInverted(false);
        }

        // Uses the raw title length, not the stripped title shown in bind.
        int length = 0;
        if (item.title != null) {
            length = item.title.length();
        }

        // The small size wins over the large one. For example, a 320x400 dp card with an
        // 80-character title is neither small (320 ≥ 300, 400 ≥ 271, 80 ≤ 100) nor large (320 ≤
        // 500), so it gets the normal size.
        boolean tinyCard = widthDp < 300 || heightDp < 271 || length > 100;
        boolean largeCard = widthDp > 500 && heightDp > 271 && length < 60;
        if (tinyCard) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.section_post_title_small));
        } else if (largeCard) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.section_post_title_large));
        } else {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.section_post_title_normal));
        }

        // These two values are the remaining text budget. Each child measured below subtracts its
        // size, always clamped at 0.
        int maxAttributionWidth = widthSize;
        int maxAttributionHeight = heightSize;

        // IMAGE_TOP: the image gets the exact content width and at most 3/5 of the height, with
        // its attribution capped at half the height. Both heights plus one spacing come out of the
        // text budget.
        if (width > 0 && layout == PostItemView.Layout.IMAGE_TOP) {
            if (hasImageAttribution) {
                imageAttributionView.measure(View.MeasureSpec.makeMeasureSpec(widthSize,
                                View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(heightSize / 2,
                                View.MeasureSpec.AT_MOST));
                maxAttributionHeight = Math.max(0, maxAttributionHeight - imageAttributionView.getMeasuredHeight());
            }
            image.measure(View.MeasureSpec.makeMeasureSpec(widthSize,
                                                           View.MeasureSpec.EXACTLY),
                          View.MeasureSpec.makeMeasureSpec(heightSize * 3 / 5,
                                                           View.MeasureSpec.AT_MOST));
            maxAttributionHeight = Math.max(0, maxAttributionHeight - image.getMeasuredHeight() - spacing);
        }

        // The image attribution is measured first so that its height can be taken out of the
        // image's exact height. The image gets at most half the width. The top gradient copies the
        // image's measured size, and the attribution is then re-measured to the image width at its
        // earlier height. Text keeps the width left of the image minus one spacing.
        if (layout == PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            if (hasImageAttribution) {
                imageAttributionView.measure(View.MeasureSpec.makeMeasureSpec(widthSize,
                                View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(maxAttributionHeight / 2,
                                View.MeasureSpec.AT_MOST));
            }
            image.measure(View.MeasureSpec.makeMeasureSpec(widthSize / 2,
                                View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(heightSize - imageAttributionView.getMeasuredHeight(),
                                View.MeasureSpec.EXACTLY));

            gradientTopHalf.measure(View.MeasureSpec.makeMeasureSpec(image.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(image.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            if (hasImageAttribution) {
                imageAttributionView.measure(View.MeasureSpec.makeMeasureSpec(image.getMeasuredWidth(),
                        View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(imageAttributionView.getMeasuredHeight(),
                            View.MeasureSpec.EXACTLY));
            }
            maxAttributionWidth = widthSize - (image.getMeasuredWidth() + spacing);

        }
        // The large layout keeps the text column to the left half of the content width.
        if (largeLayout) {
            maxAttributionWidth = widthSize / 2;
        }
        // The title also leaves room for the flip button and one spacing beside it. In FULL_BLEED
        // only the button width is taken from the attribution width.
        int maxTitleWidth = maxAttributionWidth;
        if (shareable) {
            flipButton.setVisibility(View.VISIBLE);
            // The scrim style is passed when the button sits over the image: full bleed without
            // the large layout, or full-height image on the right.
            boolean isScrim = !largeLayout && (layout == Layout.FULL_BLEED || layout == Layout.IMAGE_RIGHT_FULL_HEIGHT);
            flipButton.setImageResource(R.drawable.action_flip);
            FlipboardUtil.styleAttributionView(flipButton, isScrim, false);
            if (flipButton != null) {
                flipButton.measure(View.MeasureSpec.makeMeasureSpec(maxAttributionWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(maxAttributionHeight, View.MeasureSpec.AT_MOST));
                maxTitleWidth = maxAttributionWidth - (flipButton.getMeasuredWidth() + spacing);
                if (layout == Layout.FULL_BLEED) {
                    maxAttributionWidth -= flipButton.getMeasuredWidth();
                }
            }
        }

        // FULL_BLEED: the image spans the raw spec width and at most 4/5 of the raw spec height.
        // Outside the large layout, the image attribution height plus spacing is reserved from
        // that height. In the large layout the attribution is limited to the right half and
        // reserves nothing.
        if (layout == Layout.FULL_BLEED) {
            int maxHeight = View.MeasureSpec.getSize(heightMeasureSpec) * 4 / 5;
            int bottomStackHeight = 0;
            if (hasImageAttribution) {
                if (largeLayout) {
                    imageAttributionView.measure(View.MeasureSpec.makeMeasureSpec((widthSize / 2) - spacing,
                                    View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(maxHeight,
                                    View.MeasureSpec.AT_MOST));
                } else {
                    imageAttributionView.measure(View.MeasureSpec.makeMeasureSpec(widthSize,
                                    View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(maxHeight,
                                    View.MeasureSpec.AT_MOST));
                    bottomStackHeight += imageAttributionView.getMeasuredHeight() + spacing;
                }
            }

            image.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec),
                                                           View.MeasureSpec.EXACTLY),
                          View.MeasureSpec.makeMeasureSpec(maxHeight - bottomStackHeight,
                                                           View.MeasureSpec.AT_MOST));
            bottomStackHeight += image.getMeasuredHeight();
            // In the large layout the text stack gets the height under the image. Otherwise the
            // text sits over the image, so it may use the image height minus top padding and one
            // spacing. For example, an 800 px image, 20 px top padding and 8 px spacing give 772.
            int maxStackHeight;
            if (largeLayout) {
                maxStackHeight = fullHeight - bottomStackHeight - spacing;
            } else {
                maxStackHeight = Math.max(0, bottomStackHeight - container.getPaddingTop() - spacing);
            }
            if (attributionView.getVisibility() == View.VISIBLE) {
                attributionView.measure(View.MeasureSpec.makeMeasureSpec(maxAttributionWidth,
                                                                         View.MeasureSpec.EXACTLY),
                                        View.MeasureSpec.makeMeasureSpec(maxStackHeight,
                                                                         View.MeasureSpec.AT_MOST));
                maxStackHeight = Math.max(0, maxStackHeight - attributionView.getMeasuredHeight());

            }
            if (title.getVisibility() == View.VISIBLE) {
                title.measure(View.MeasureSpec.makeMeasureSpec(maxTitleWidth,
                        View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(maxStackHeight,
                                View.MeasureSpec.AT_MOST));
            }
            // The gradient behind overlaid text is as wide as the image and exactly as tall as
            // attribution plus title plus six spacings.
            if (!largeLayout) {
                int gradientHeight = attributionView.getMeasuredHeight() + title.getMeasuredHeight() + (spacing * 6);
                gradient.measure(View.MeasureSpec.makeMeasureSpec(image.getMeasuredWidth(),
                                                                  View.MeasureSpec.EXACTLY),
                                 View.MeasureSpec.makeMeasureSpec(gradientHeight,
                                                             View.MeasureSpec.EXACTLY));
            }
            // What remains below the image and one spacing becomes the excerpt budget.
            maxAttributionHeight = fullHeight - bottomStackHeight - spacing;
        } else if (attributionView != null && attributionView.getVisibility() != View.GONE) {
            attributionView.measure(View.MeasureSpec.makeMeasureSpec(maxAttributionWidth, View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec(maxAttributionHeight, View.MeasureSpec.AT_MOST));
            maxAttributionHeight = Math.max(0, maxAttributionHeight - attributionView.getMeasuredHeight());
        }
        // FULL_BLEED has already measured its title, so here the title only takes the remaining
        // height for the other layouts.
        if (layout != PostItemView.Layout.FULL_BLEED) {
            if (title.getVisibility() == View.VISIBLE) {
                title.measure(View.MeasureSpec.makeMeasureSpec(maxTitleWidth,
                        View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(maxAttributionHeight,
                                View.MeasureSpec.AT_MOST));
                maxAttributionHeight = Math.max(0, maxAttributionHeight - title.getMeasuredHeight());
            }
        }

        // One spacing is kept back below the title before the image or excerpt is sized.
        maxAttributionHeight = Math.max(0, maxAttributionHeight - spacing);

        // The image aims for half the content width, with height from the original aspect ratio.
        // Integer math runs left to right: for widthSize 600 and a 400x300 image, 300*300/400 =
        // 225. If that exceeds the budget, the height is clamped and the width is rescaled. For
        // example, a budget of 150 gives 150*400/300 = 200.
        if (layout == PostItemView.Layout.IMAGE_RIGHT) {
            int newHeight = widthSize / 2 * height / width;
            if (newHeight > maxAttributionHeight) {
                newHeight = maxAttributionHeight;
                int newWidth = newHeight * width / height;
                // A rescaled width of 120 px or less collapses the image to 0x0 instead of showing
                // a thin sliver.
                if (newWidth > 120) {
                    int topStackHeight = 0;
                    if (hasImageAttribution) {
                        imageAttributionView.measure(View.MeasureSpec.makeMeasureSpec(newWidth,
                                        View.MeasureSpec.AT_MOST),
                                View.MeasureSpec.makeMeasureSpec(maxAttributionHeight,
                                        View.MeasureSpec.AT_MOST));
                        topStackHeight += imageAttributionView.getMeasuredHeight();
                    }
                    image.measure(View.MeasureSpec.makeMeasureSpec(newWidth,
                                                                   View.MeasureSpec.EXACTLY),
                                  View.MeasureSpec.makeMeasureSpec(newHeight - topStackHeight,
                                                                   View.MeasureSpec.EXACTLY));
                } else {
                    image.measure(View.MeasureSpec.makeMeasureSpec(0,
                                                                   View.MeasureSpec.EXACTLY),
                                  View.MeasureSpec.makeMeasureSpec(0,
                                                                   View.MeasureSpec.EXACTLY));
                }
            } else {
                // The attribution is measured at half width to learn its height, the image height
                // is reduced by that amount (clamped at 0), and the attribution is then
                // re-measured to the image's actual width.
                if (hasImageAttribution) {
                    imageAttributionView.measure(View.MeasureSpec.makeMeasureSpec(widthSize / 2,
                                    View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(newHeight,
                                    View.MeasureSpec.AT_MOST));
                }
                image.measure(View.MeasureSpec.makeMeasureSpec(widthSize / 2,
                                                               View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(hasImageAttribution ?
                                Math.max(0, newHeight - imageAttributionView.getMeasuredHeight()) : newHeight,
                                                                 View.MeasureSpec.EXACTLY));
                if (hasImageAttribution) {
                    imageAttributionView.measure(View.MeasureSpec.makeMeasureSpec(image.getMeasuredWidth(),
                                    View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(newHeight,
                            View.MeasureSpec.AT_MOST));
                }
            }

            // statusHeight adds the image height, one spacing and any image attribution height.
            // That height, together with the width left of the image, is passed as the excerpt's
            // TOP_RIGHT blocked area, so the excerpt can use the full content width below it.
            int statusHeight = 0;
            if (excerpt.getVisibility() == View.VISIBLE) {
                statusHeight = image.getMeasuredHeight();

                statusHeight += spacing; //space before status

                if (hasImageAttribution) {
                    statusHeight += imageAttributionView.getMeasuredHeight();
                }

                excerpt.setBlockedArea(FLStaticTextView.BlockType.TOP_RIGHT, widthSize - image.getMeasuredWidth() - spacing, statusHeight);
                excerpt.measure(View.MeasureSpec.makeMeasureSpec(widthSize,
                                                                 View.MeasureSpec.AT_MOST),
                                View.MeasureSpec.makeMeasureSpec(maxAttributionHeight,
                                                                 View.MeasureSpec.AT_MOST));
            }
        } else {
            // For the other layouts only the excerpt width changes. A full-height image leaves the
            // width to its left. The large layout takes half the image width plus one spacing off
            // the width, and the image attribution height off the height.
            if (layout == PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
                widthSize = widthSize - (image.getMeasuredWidth() + spacing);
            } else if (largeLayout) {
                int largeLayoutExcerptHeight = maxAttributionHeight;
                if (hasImageAttribution) {
                    largeLayoutExcerptHeight = largeLayoutExcerptHeight - imageAttributionView.getMeasuredHeight();
                }
                maxAttributionHeight = largeLayoutExcerptHeight;
                widthSize = (widthSize - (image.getMeasuredWidth() / 2)) - spacing;
            }

            if (excerpt.getVisibility() == View.VISIBLE) {
                excerpt.measure(View.MeasureSpec.makeMeasureSpec(widthSize,
                                                                 View.MeasureSpec.AT_MOST),
                                View.MeasureSpec.makeMeasureSpec(maxAttributionHeight,
                                                                 View.MeasureSpec.AT_MOST));
            }
        }
    }

    /**
     * The third argument is the right edge, so w is the width. top works as a cursor that moves
     * down as each child is placed.
     */
    @Override
    public final void layoutContent(int l, int t, int r, int b) {
        int w = r - l;
        int left = container.getPaddingLeft();
        int top = container.getPaddingTop();
        // IMAGE_TOP stacks image, right-aligned image attribution and one spacing above the title.
        if (layout == PostItemView.Layout.IMAGE_TOP) {
            image.layout(left, top,
                    left + image.getMeasuredWidth(),
                    top + image.getMeasuredHeight());
            top += image.getMeasuredHeight();
            if (hasImageAttribution) {
                int attributionLeft = left + image.getMeasuredWidth() - imageAttributionView.getMeasuredWidth();
                imageAttributionView.layout(attributionLeft, top,
                        attributionLeft + imageAttributionView.getMeasuredWidth(),
                        top + imageAttributionView.getMeasuredHeight());
                top += imageAttributionView.getMeasuredHeight();
            }
            top += spacing;
        }

        // The full-bleed image ignores padding and starts at the container corner. In the large
        // layout, bottomStackHeight is the bottom of the image, spacing, title and attribution, so
        // the text sits below the image. Otherwise the gradient is pinned to the image's bottom
        // edge and the text bottom sits one spacing above it.
        if (layout == Layout.FULL_BLEED) {
            image.layout(0, 0, image.getMeasuredWidth(), image.getMeasuredHeight());
            int bottomStackHeight = image.getMeasuredHeight()
                    + spacing /* space between image & description */
                    + title.getMeasuredHeight() + attributionView.getMeasuredHeight();
            if (!largeLayout) {
                int imageHeight = image.getMeasuredHeight();
                int gradientHeight = gradient.getMeasuredHeight();
                gradient.setVisibility(View.VISIBLE);
                gradient.layout(0, imageHeight - gradientHeight, image.getMeasuredWidth(), imageHeight);
                bottomStackHeight = imageHeight  - spacing;
            }
            // The flip button is right-aligned inside the padding, with its top one spacing below
            // the title's top. The large layout moves it left by half its offset plus padding and
            // spacing. For example, w 1000, padding 20, a 60 px button and spacing 8 give 920,
            // then 920 - (460+20+8) = 432.
            if (shareable && flipButton != null) {
                int myPaddingRight = container.getPaddingRight();
                int flipButtonLeft = w - myPaddingRight - flipButton.getMeasuredWidth();
                int flipButtonTop = bottomStackHeight - title.getMeasuredHeight() + spacing;
                if (largeLayout) {
                    flipButtonLeft -= ((flipButtonLeft / 2) + myPaddingRight + spacing);
                }
                flipButton.layout(flipButtonLeft, flipButtonTop, flipButtonLeft + flipButton.getMeasuredWidth(), flipButtonTop + flipButton.getMeasuredHeight());
            }

            // Text is stacked upward from bottomStackHeight: attribution first, then (outside the
            // large layout) the image attribution's height, then the title above them.
            top = bottomStackHeight - attributionView.getMeasuredHeight();
            attributionView.layout(left, top,
                    left + attributionView.getMeasuredWidth(),
                    top + attributionView.getMeasuredHeight());

            // The image attribution is right-aligned one spacing inside the image on the
            // attribution row. In the large layout it is moved to the right half, just below the
            // image.
            if (hasImageAttribution) {
                int attributionLeft = image.getMeasuredWidth() - imageAttributionView.getMeasuredWidth() - spacing;
                int attributionTop = top;
                if (largeLayout) {
                    attributionLeft = Math.max(image.getMeasuredWidth() / 2, attributionLeft);
                    attributionTop = image.getMeasuredHeight() + spacing;
                }
                imageAttributionView.layout(attributionLeft, attributionTop,
                        attributionLeft + imageAttributionView.getMeasuredWidth(),
                        attributionTop + imageAttributionView.getMeasuredHeight());
                if (!largeLayout) {
                    top -= imageAttributionView.getMeasuredHeight();
                }
            }

            if (title.getVisibility() == View.VISIBLE) {
                top = top - title.getMeasuredHeight();
                title.layout(left, top,
                        left + title.getMeasuredWidth(),
                        top + title.getMeasuredHeight());
                // The title is black when placed below the image in the large layout and white
                // when drawn over the image.
                if (largeLayout) {
                    title.setTextColor(container.getResources().getColor(R.color.black));
                } else {
                    title.setTextColor(container.getResources().getColor(R.color.white));
                }
            }

            // The excerpt starts below the image, one spacing down once topStackHeight adds it.
            top = image.getMeasuredHeight();
        } else {
            // Non-full-bleed layouts stack flip button, title and attribution from the top padding
            // down and hide the gradient. With the full-height image, the button is inset one
            // extra spacing from the right and top.
            int myPaddingRight;
            if (shareable && flipButton != null) {
                if (layout == Layout.IMAGE_RIGHT_FULL_HEIGHT) {
                    myPaddingRight = container.getPaddingRight();
                    int myPaddingTop = spacing + top;
                    flipButton.layout(w - myPaddingRight - spacing - flipButton.getMeasuredWidth(), myPaddingTop,
                                      w - myPaddingRight - spacing, myPaddingTop + flipButton.getMeasuredHeight());
                } else {
                    myPaddingRight = container.getPaddingRight();
                    int flipButtonLeft = w - myPaddingRight - flipButton.getMeasuredWidth();
                    flipButton.layout(flipButtonLeft, top, flipButtonLeft + flipButton.getMeasuredWidth(), top + flipButton.getMeasuredHeight());
                }
            }
            if (title.getVisibility() == View.VISIBLE) {
                title.layout(left, top,
                        left + title.getMeasuredWidth(),
                        top + title.getMeasuredHeight());
                top += title.getMeasuredHeight();
            }

            attributionView.layout(left, top, left + attributionView.getMeasuredWidth(), top + attributionView.getMeasuredHeight());
            top += attributionView.getMeasuredHeight();
            gradient.setVisibility(View.INVISIBLE);
        }

        // The excerpt and the IMAGE_RIGHT image start one spacing below the title and attribution
        // stack.
        int topStackHeight = top + spacing;
        // IMAGE_RIGHT puts the image at the right padding edge on the same row as the excerpt,
        // which was measured to wrap around it, with the image attribution right-aligned beneath
        // it.
        if (layout == Layout.IMAGE_RIGHT) {
            int imageLeft = w - container.getPaddingRight() - image.getMeasuredWidth();
            top = topStackHeight;
            image.layout(imageLeft, top,
                    imageLeft + image.getMeasuredWidth(),
                    top + image.getMeasuredHeight());
            top += image.getMeasuredHeight();

            int attributionLeft = imageLeft + image.getMeasuredWidth() - imageAttributionView.getMeasuredWidth();
            imageAttributionView.layout(attributionLeft, top,
                    attributionLeft + imageAttributionView.getMeasuredWidth(),
                    top + imageAttributionView.getMeasuredHeight());
        } else if (layout == Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            // The full-height image starts at the top padding rather than below the text, because
            // text was measured to the width left of it. The top gradient covers the same
            // rectangle.
            top = container.getPaddingTop();
            int myPaddingRight = container.getPaddingRight();
            int imageLeft = w - myPaddingRight - image.getMeasuredWidth();
            int bottom = top + image.getMeasuredHeight();
            int right = w - myPaddingRight;
            image.layout(imageLeft, top,
                    right,
                    bottom);

            gradientTopHalf.layout(imageLeft, top,
                                   right,
                                   bottom);

            // The right edge matches the right edge of the image.
            imageAttributionView.layout(right - imageAttributionView.getMeasuredWidth(), bottom,
                    right,
                    bottom + imageAttributionView.getMeasuredHeight());
        }

        // In the large full-bleed layout the excerpt moves to the right half of the card, below
        // the image attribution when there is one.
        if (excerpt.getVisibility() == View.VISIBLE) {
            top = topStackHeight;
            if (largeLayout && layout == Layout.FULL_BLEED) {
                left += w / 2;
                if (hasImageAttribution) {
                    top += imageAttributionView.getMeasuredHeight() + spacing;
                }
            }
            excerpt.layout(left, top,
                    left + excerpt.getMeasuredWidth(),
                    top + excerpt.getMeasuredHeight());
        }
    }

    @Override
    public final Layout getLayout() {
        return null;
    }

    @Override
    public final void setLayout(Layout layout) {
    }

    @Override
    public final FeedItem getItem() {
        return item;
    }

    @Override
    public final int getImageHeight() {
        return 0;
    }

    /**
     * The hint anchored to the flip button is tried 500 ms later on the main thread. shareable and
     * flipButton are checked when it runs, not when it is scheduled.
     */
    @Override
    public final void scheduleTracking() {

        FlipboardManager.instance.postToMainThreadDelayed(new Runnable() {
            @Override
            public final void run() {
                if (shareable && flipButton != null) {
                    HintManager.instance.tryShowHint(flipButton, "curatorButton");
                }
            }
        }, 500);
    }

    @Override
    public final void setImageHeight(int height) {
        // Do nothing now
    }
}
