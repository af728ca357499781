/*
 * Lays out one feed item on a phone: an image, an optional play button centered on it, a title, a
 * service attribution at the top and a stack of bottom bars. onFinishInflate looks up the children
 * and binds the annotated fields, and bind fills them from a Section and a FeedItem. onMeasure
 * makes two choices: a compact layout for widths under 300 dp or a wide one, and an image that
 * fills the view under gradients or one fitted into the space the bars leave. onLayout reads the
 * imageFullscreen flag and the measured sizes that onMeasure leaves behind, so it depends on a
 * measure pass after each bind. Clicks and long clicks on the image or play button are passed on
 * to the view itself.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.AttributionSmall;
import flipboard.gui.section.AttributionSocial;
import flipboard.gui.section.CoverUtils;
import flipboard.gui.section.ItemActionBar;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.Section;
import flipboard.toolbox.DisplayUtil;
import flipboard.util.ImageLoader;

public class ImageItemViewPhone extends ViewGroup implements View.OnClickListener, View.OnLongClickListener, PostItemHolder {
    Section section;
    /**
     * Set by bind. onMeasure reads its image, so bind must run before the first measure pass.
     */
    FeedItem item;
    @Bind(R.id.gradient_bottom) View bottomGradient;
    @Bind(R.id.gradient_top) View topGradient;
    @Bind(R.id.attribution_social) AttributionSocial attributionSocial;
    @Bind(R.id.item_action_bar) ItemActionBar itemActionBar;
    FLMediaView mediaView;
    FLStaticTextView titleView;
    /**
     * Created in bind only for video items and null otherwise. Measure and layout skip it when it
     * is null.
     */
    ImageButton playButton;
    AttributionServiceInfo attributionServiceInfo;
    private AttributionSmall attributionSmall;

    /**
     * Read from resources in onFinishInflate and used as the gap between the title and the bottom
     * bars.
     */
    private int itemSpace;
    /**
     * Inset on each side of the title, so the title is two of these narrower than the content.
     */
    private final int miniSpace = getResources().getDimensionPixelSize(R.dimen.item_space_mini);

    /**
     * Decided in onMeasure from the image aspect and fullBleed, then read by onLayout to choose
     * where the image and gradients go.
     */
    private boolean imageFullscreen;

    public ImageItemViewPhone(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // After the superclass call, the view registers itself for a context menu. That cast
        // requires the view's Context to be an Activity; any other Context fails with a
        // ClassCastException.
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        mediaView = (FLMediaView) findViewById(R.id.image);
        mediaView.setOnClickListener(this);
        mediaView.setOnLongClickListener(this);
        titleView = (FLStaticTextView) findViewById(R.id.title);
        attributionServiceInfo = (AttributionServiceInfo) findViewById(R.id.attribution);
        attributionSmall = (AttributionSmall) findViewById(R.id.attribution_small);
        itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);

        // Fills the four @Bind fields. bind uses itemActionBar and attributionSocial, so inflation
        // must finish before bind is called.
        ButterKnife.bind(this);
    }

    /**
     * Stores the item as the tag and in the item field, then rebuilds the play button, image,
     * title and attributions from it. The same view can be bound again with another item.
     */
    @Override
    public final void bind(Section section, FeedItem post) {
        this.item = post;
        this.section = section;
        FeedItem item = post;
        setTag(item);
        // A play button from an earlier bind is removed first, so only one button is present.
        if (playButton != null) {
            removeView(playButton);
            playButton = null;
        }
        if (item.isVideo()) {
            playButton = new ImageButton(getContext());
            playButton.setBackgroundDrawable(null);
            playButton.setImageResource(R.drawable.audio_play_button_inverted);
            playButton.setOnClickListener(this);
            addView(playButton);
        }

        Image image = item.getImage();
        // Items with no image or an invalid URL get a flat dark gray fill, the same color the
        // placeholder shows while a load runs. This also replaces whatever an earlier bind left in
        // the image view.
        if (image != null && image.hasValidUrl()) {
            ImageLoader.with(getContext())
                    .placeholder(R.color.gray_dark)
                    .load(image)
                    .into(mediaView);
        } else {
            mediaView.setImageResource(R.color.gray_dark);
        }
        String text = post.getPrimaryItem().getPlainText();
        String title = item.getStrippedTitle();
        // The title is hidden when it equals the primary item's plain text, so the same words are
        // not shown twice. For example, text "Sunset" with title "Sunset" gives GONE. A null text
        // keeps this check false.
        boolean titleMatchesTextContent = text != null && text.equals(title);
        // Reset to VISIBLE first because an earlier bind may have left it GONE. Order of choice:
        // the stripped title, then the CoverUtils title, else hidden.
        titleView.setVisibility(View.VISIBLE);
        if (!titleMatchesTextContent) {
            if (title != null) {
                titleView.setText(title);
            } else if (CoverUtils.getItemTitle(post) != null) {
                titleView.setText(CoverUtils.getItemTitle(post));
            } else {
                titleView.setVisibility(View.GONE);
            }
        } else {
            titleView.setVisibility(View.GONE);
        }
        attributionServiceInfo.bindItem(section, post);
        // The caret shows unless the item sets hideCaretIcon.
        attributionServiceInfo.setCaretEnabled(!post.hideCaretIcon);
        attributionSmall.bindItem(section, item);
        itemActionBar.setItem(section, item);
        // The social block is bound and shown only when hasDoubleChinAttribution is true.
        // Otherwise it is GONE, and onMeasure and onLayout then skip it.
        if (item.hasDoubleChinAttribution()) {
            attributionSocial.bindItem(section, item);
            attributionSocial.setVisibility(VISIBLE);
        } else {
            attributionSocial.setVisibility(GONE);
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Only index 0 has a view: the small attribution's child when the compact layout is on,
     * otherwise the action bar's view. Any other index gives null. Which one applies follows the
     * visibilities set by the last onMeasure.
     */
    @Override
    public final View getButtonView(int i) {
        View view = null;
        switch (i) {
            case 0:
                if (attributionSmall.getVisibility() == VISIBLE) {
                    view = attributionSmall.getChildView(i);
                } else {
                    view = itemActionBar.getActionView(i);
                }
                break;
        }
        return view;
    }

    /**
     * Set by the caller. onMeasure ORs it with imageFullscreen, so every bar gets
     * setInverted(true) even when the image is fitted.
     */
    private boolean inverted;
    /**
     * When true, onMeasure always picks the fullscreen image and adds the action bar height to the
     * top gradient. onLayout also moves the service attribution down by that height.
     */
    private boolean fullBleed;

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    /**
     * For index 0 the listener goes on both the small attribution's child and the action bar's
     * view, so it works whichever one onMeasure later shows. Other indexes are ignored.
     */
    @Override
    public final void setButtonClickListener(int i, OnClickListener onClickListener) {
        switch (i) {
            case 0:
                View childView = attributionSmall.getChildView(i);
                if (childView != null) {
                    childView.setOnClickListener(onClickListener);
                }
                childView = itemActionBar.getActionView(i);
                if (childView != null) {
                    childView.setOnClickListener(onClickListener);
                }
                break;
        }
    }

    public void setIsFullBleed(boolean fullBleed) {
        this.fullBleed = fullBleed;
    }

    /**
     * Returns true when the image aspect differs by less than 0.4 from (viewWidthPx ×
     * getScreenWidth) / (viewHeightPx × getScreenHeight); the density divides both and cancels.
     * Example: inputs 1 and 0.5 on a 1080 by 1920 screen give 1080/960 = 1.125. An image of aspect
     * 1.4 passes (0.275) and one of 1.6 fails (0.475). An item without an image gives false.
     */
    public static boolean isImageNearViewAspect(FeedItem item, float viewWidthPx, float viewHeightPx) {
        Image image = item.getImage();
        if (image != null) {
            Resources res = FlipboardApplication.instance.getResources();
            float density = res.getDisplayMetrics().density;
            // Compute aspect ratio of the content view if the image were full Bleed.
            float contentWidthDp = (viewWidthPx * DisplayUtil.getScreenWidth()) / density;
            float contentHeightDp = (viewHeightPx * DisplayUtil.getScreenHeight()) / density;
            float contentViewAspect = contentWidthDp / contentHeightDp;
            float maxDifferenceRatio = 0.4f;
            return Math.abs(image.aspectRatio() - contentViewAspect) < maxDifferenceRatio;
        }
        return false;
    }

    /**
     * Get the size this view wants to be. Use our image Aspect ratio to determine layout method.
     */
    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        // The view always takes the full size of both specs and ignores their modes. w is the
        // width and l is the height.
        int w = MeasureSpec.getSize(wSpec);
        int l = MeasureSpec.getSize(hSpec);
        int densityWidthDp = (int) (w / getResources().getDisplayMetrics().density);
        // Below 300 dp only the small attribution shows; at or above it the service attribution
        // and action bar show instead. Example: 540 px at density 2 is 270 dp, so compact; 600 px
        // is 300 dp, so wide. The cast truncates, so 599 px gives 299 dp.
        if (densityWidthDp < 300) {
            attributionServiceInfo.setVisibility(GONE);
            itemActionBar.setVisibility(GONE);
            attributionSmall.setVisibility(VISIBLE);
        } else {
            attributionServiceInfo.setVisibility(VISIBLE);
            itemActionBar.setVisibility(VISIBLE);
            attributionSmall.setVisibility(GONE);
        }
        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = l - getPaddingTop() - getPaddingBottom();
        // Shadow text needs to be a little smaller than the content size.
        int titleWidth = contentWidth - (miniSpace * 2);
        // The title may use the content height less twice the bottom padding. The fitted branch
        // later also subtracts the service attribution height.
        int titleMaxHeight = contentHeight - (getPaddingBottom() * 2);
        // Measure the attribution views
        if (attributionServiceInfo.getVisibility() != GONE) {
            // The bars are measured first, at full width and up to the full height, because both
            // branches below read their measured heights.
            attributionServiceInfo.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(l, MeasureSpec.AT_MOST));
        }
        if (attributionSmall.getVisibility() != GONE) {
            attributionSmall.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(l, MeasureSpec.AT_MOST));
        }
        if (itemActionBar.getVisibility() != GONE) {
            itemActionBar.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(l, MeasureSpec.AT_MOST));
        }
        if (attributionSocial.getVisibility() != GONE) {
            attributionSocial.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(l, MeasureSpec.AT_MOST));
        }
        // Measure image.
        float viewAspect = (float) w / (float) l;
        Image image = item.getImage();
        if (image != null) {
            float arRange = 0.4f;
            // The image's own width over height is compared with the view's. Within 0.4 the image
            // fills the whole view. Example: a 1080 by 1080 view has aspect 1.0, so a 1200 by 900
            // image (1.33) is in range and a 1600 by 900 image (1.78) is not.
            float intrinsicAspect = (float) (image.original_width) / (float) (image.original_height);
            // With a zero original_height the aspect becomes Infinity or NaN, and the check is
            // false.
            boolean isAspectInRange = Math.abs(intrinsicAspect - viewAspect) < arRange;
            // fullBleed forces the fullscreen layout whatever the aspect.
            imageFullscreen = (fullBleed || isAspectInRange);
        } else {
            imageFullscreen = false;
        }

        // Let the attribution items know they are on an image.
        attributionServiceInfo.setInverted(imageFullscreen || inverted);
        attributionSmall.setInverted(imageFullscreen || inverted);
        itemActionBar.setInverted(imageFullscreen || inverted);
        attributionSocial.setInverted(imageFullscreen || inverted);

        // In the fullscreen branch titleHeight collects the bottom bar heights plus the title. In
        // the fitted branch it holds only the title. Either way it sets the bottom gradient
        // height.
        int titleHeight = 0;
        if (imageFullscreen) {
            // Fullscreen: the image is forced to exactly the content area, text overlaps it, and
            // the bottom gradient is turned on.
            mediaView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
            bottomGradient.setVisibility(VISIBLE);
            if (attributionSmall.getVisibility() != GONE) {
                titleHeight += attributionSmall.getMeasuredHeight();
            }
            if (itemActionBar.getVisibility() != GONE) {
                titleHeight += itemActionBar.getMeasuredHeight();
            }
            if (attributionSocial.getVisibility() != GONE) {
                titleHeight += attributionSocial.getMeasuredHeight();
            }
            // Only show gradient in full bleed rendering if there is attribution text to show.
            if (attributionServiceInfo.getVisibility() != GONE) {
                topGradient.setVisibility(VISIBLE);
                // Example: a 40 px service attribution gives a 60 px gradient, or 60 px plus the
                // action bar height when fullBleed.
                int gradientHeight = (int) (attributionServiceInfo.getMeasuredHeight() * 1.5);
                if (fullBleed) {
                    gradientHeight += getResources().getDimensionPixelSize(R.dimen.action_bar_height);
                }
                topGradient.measure(wSpec, MeasureSpec.makeMeasureSpec(gradientHeight, MeasureSpec.EXACTLY));
            }
        } else {
            // Fitted: the visible bar heights are summed, and the image is measured at most to
            // what is left of the content height. This keeps the bars' space free, while the width
            // spec passes through unchanged.
            int attributionHeight = 0;
            if (attributionServiceInfo.getVisibility() != GONE) {
                attributionHeight += attributionServiceInfo.getMeasuredHeight();
            }
            if (attributionSmall.getVisibility() != GONE) {
                attributionHeight += attributionSmall.getMeasuredHeight();
            }
            if (itemActionBar.getVisibility() != GONE) {
                attributionHeight += itemActionBar.getMeasuredHeight();
            }
            if (attributionSocial.getVisibility() != GONE) {
                attributionHeight += attributionSocial.getMeasuredHeight();
            }
            mediaView.measure(wSpec, MeasureSpec.makeMeasureSpec(contentHeight - attributionHeight, MeasureSpec.AT_MOST));
            // In this branch the title limit also loses the service attribution's measured height.
            titleMaxHeight -= attributionServiceInfo.getMeasuredHeight();
        }
        if (titleView.getVisibility() == VISIBLE) {
            titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(titleMaxHeight, MeasureSpec.AT_MOST));
            titleHeight += titleView.getMeasuredHeight();
        }

        // Example: bars of 48 px and a 60 px title give titleHeight 108, so the gradient is 162 px
        // tall.
        if (bottomGradient.getVisibility() != GONE) {
            // Measure the gradient to be a little taller than the area needed for a narrow block of text.
            bottomGradient.measure(wSpec, MeasureSpec.makeMeasureSpec((int) (titleHeight * 1.5), MeasureSpec.EXACTLY));
        }

        if (playButton != null) {
            // The play button may be as large as the content area; onLayout centers it on the
            // image.
            playButton.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST));
        }
        setMeasuredDimension(w, l);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // bottom is measured from this view's own top and starts at its height less both vertical
        // paddings. The bottom bars are stacked upward from it.
        int bottom = b - t - getPaddingTop() - getPaddingBottom();
        int currentTop;
        // Lay out the image
        int imageLeft = getPaddingLeft();
        int imageTop = getPaddingTop();
        // imageTop places only the service attribution. Both image branches below work out their
        // own top.
        if (fullBleed) {
            imageTop += getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        }
        int imageBright = imageLeft + mediaView.getMeasuredWidth();
        // currentTop is the line just under the service attribution, and the fitted image is never
        // placed above it.
        currentTop = imageTop + attributionServiceInfo.getMeasuredHeight();
        // Layout the attribution icon/text
        if (attributionServiceInfo.getVisibility() != GONE) {
            // Placed from x 0 at its measured width, not at the left padding.
            attributionServiceInfo.layout(0, imageTop, attributionServiceInfo.getMeasuredWidth(), currentTop);
        }
        // Layout the action bar
        if (attributionSmall.getVisibility() != GONE) {
            // The bars stack upward in this order: the small attribution lowest, then the action
            // bar, then the social block above them.
            bottom -= attributionSmall.getMeasuredHeight();
            attributionSmall.layout(0, bottom, attributionSmall.getMeasuredWidth(), bottom + attributionSmall.getMeasuredHeight());
        }
        if (itemActionBar.getVisibility() != GONE) {
            bottom -= itemActionBar.getMeasuredHeight();
            itemActionBar.layout(0, bottom, itemActionBar.getMeasuredWidth(), bottom + itemActionBar.getMeasuredHeight());
        }
        // Layout the social text/icon block
        if (attributionSocial.getVisibility() != GONE) {
            bottom -= attributionSocial.getMeasuredHeight();
            attributionSocial.layout(0, bottom, attributionSocial.getMeasuredWidth(), bottom + attributionSocial.getMeasuredHeight());
        }

        // The title sits above the bottom attribution views, inset by the item space.
        int textBottom = bottom - itemSpace;
        // textTop is computed even when the title is GONE, but it is only used when the title is
        // visible.
        int textTop = textBottom - titleView.getMeasuredHeight();
        if (!imageFullscreen) {
            int imageHeight = mediaView.getMeasuredHeight();
            int totalHeight = bottom;
            if (titleView.getVisibility() != GONE) {
                totalHeight = textTop;
            }

            int headerHeight = totalHeight - currentTop;
            // The image is centered vertically between currentTop and the title top (or the bars,
            // with no title), clamped so it never rises above currentTop. Example: currentTop 50,
            // totalHeight 450 and image 300 give 50 + 200 − 150 = 100. An image 500 tall gives 0,
            // which is clamped to 50.
            imageTop = Math.max(currentTop + ((headerHeight / 2) - (imageHeight / 2)), currentTop);
            mediaView.layout(imageLeft, imageTop, imageLeft + mediaView.getMeasuredWidth(), imageTop + imageHeight);
        } else {
            // Set image top point to be top of the view.
            currentTop = getPaddingTop();
            // The fullscreen image starts at the top padding even with fullBleed, so the top
            // attribution and top gradient overlap its upper edge.
            mediaView.layout(imageLeft, currentTop, imageBright, currentTop + mediaView.getMeasuredHeight());
            topGradient.layout(imageLeft, currentTop, imageLeft + topGradient.getMeasuredWidth(), currentTop + topGradient.getMeasuredHeight());
        }

        // Lay out the title.
        if (titleView.getVisibility() == VISIBLE) {
            currentTop = textTop;
            // Inset by miniSpace from the left, matching the width taken off in onMeasure.
            titleView.layout(miniSpace, currentTop, miniSpace + titleView.getMeasuredWidth(), textBottom);
            // White when the image reaches down to the title's top, so the text lies on the image;
            // black when it sits below the image. This reads mediaView's bounds set just above, so
            // the image must be laid out first.
            titleView.setTextColor(mediaView.getBottom() >= titleView.getTop() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black));
        }

        if (bottomGradient.getVisibility() == VISIBLE) {
            // Align the bottom of a gradient with the bottom of the image.
            bottomGradient.layout(0, mediaView.getBottom() - bottomGradient.getMeasuredHeight(), bottomGradient.getMeasuredWidth(), mediaView.getBottom());
        }

        if (playButton != null) {
            // Centers the button on the image. Example: an image at left 0 and 1000 wide with a
            // 100 wide button gives buttonLeft 450.
            int buttonLeft = mediaView.getLeft() + mediaView.getMeasuredWidth() / 2 - (playButton.getMeasuredWidth()) / 2;
            int buttonTop = mediaView.getTop() + mediaView.getMeasuredHeight() / 2 - playButton.getMeasuredHeight() / 2;
            playButton.layout(buttonLeft, buttonTop, buttonLeft + playButton.getMeasuredWidth(), buttonTop + playButton.getMeasuredHeight());
        }
    }

    @Override
    public void onClick(View v) {
        // Passes taps on the image and play button to this view, so listeners set on the view
        // itself receive them; the boolean result is dropped.
        performClick();
    }

    @Override
    public boolean onLongClick(View v) {
        // Long presses on the image are passed on the same way, returning whether anything handled
        // them.
        return performLongClick();
    }
}
