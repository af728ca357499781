/*
 * Renders one section's current table-of-contents item as a tile: an image under a half-height
 * gradient with the section title, an optional byline and a bottom message, or, when the item has
 * no image, a fallback with a coloured or gradient background and explanatory text. The
 * constructor builds the children and binds the item from the container; updateContent then either
 * starts an image load or calls showFallback. setFlipActive records the flip position and
 * visibility, which both it and updateContent use to decide whether to load, and it releases the
 * image by replacing the media view when the tile leaves that range. Load results arrive through
 * the Observer callbacks, which report the tile to its container or fall back on error.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle.RxLifecycle;

import flipboard.app.R;
import flipboard.app.flipping.Flippable;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.section.CoverUtils;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageLoader;

import rx.Observer;

// represents content in an individual tile
public class TileView extends ViewGroup implements Observer, Flippable {
    protected View borderView;
    /**
     * Set by onDraw and reset by setVisibility, so it tells whether the tile has drawn since its
     * visibility was last set.
     */
    public boolean drawn;
    protected FLMediaView mediaView;
    protected FLStaticTextView messageView;
    protected FLStaticTextView bylineView;
    protected FLStaticTextView titleView;
    protected View gradientView;
    /**
     * Filled only in the placeholder branch of showFallback.
     */
    protected int serviceColor;
    FeedItem feedItem;
    TileContainer container;
    /**
     * A negative value means not chosen yet; one is then taken from the shared gradient counter
     * when first needed.
     */
    protected int gradientIndex;
    /**
     * A colour resource id, applied through setBackgroundResource, not a colour value.
     */
    protected int grayColor;
    protected boolean topAligned;
    /**
     * True while no image load has been started for the current flip state; it starts true so the
     * first in-range setFlipActive call loads the image.
     */
    private boolean cleared;
    /**
     * Last flip position and visibility given to setFlipActive; updateContent reads them too.
     */
    private int position;
    private boolean visible;
    public static final int[] gradientDrawables;
    private static final int[] grayColors;
    /**
     * Shared by all tiles, so tiles that need a gradient get the four in turn.
     */
    private static int gradientCounter;

    static {
        grayColors = new int[]{R.color.gray30, R.color.gray35, R.color.gray40};
        gradientDrawables = new int[]{R.drawable.tile_gradient_blue, R.drawable.tile_gradient_green, R.drawable.tile_gradient_teal, R.drawable.tile_gradient_purple};
        gradientCounter = 0;
    }

    /**
     * Returns the current counter and advances it, wrapping at the array length: with four
     * gradients a counter of 3 returns 3 and resets to 0.
     */
    private static int getNextGradientIndex() {
        int index = gradientCounter;
        gradientCounter = index + 1;
        if (gradientCounter >= gradientDrawables.length) {
            gradientCounter = 0;
        }
        return index;
    }

    private static int getRandomGray() {
        // Math.random is in [0, 1), so three times it truncates to 0, 1 or 2 and stays inside the
        // array.
        return grayColors[(int) (grayColors.length * Math.random())];
    }

    TileView(TileContainer tileContainer, int gradientIndex, int grayColor, boolean dark) {
        this(tileContainer, gradientIndex, grayColor, true, dark);
    }

    /**
     * A negative grayColor picks a random gray, and topAligned decides whether the gradient sits
     * at the top or the bottom half; dark is passed on to createChildren.
     */
    TileView(TileContainer tileContainer, int gradientIndex, int grayColor, boolean topAligned, boolean dark) {
        super(tileContainer.getContext());
        this.drawn = false;
        this.cleared = true;

        this.gradientIndex = gradientIndex;
        if (grayColor < 0) {
            grayColor = getRandomGray();
        }
        this.grayColor = grayColor;
        this.topAligned = topAligned;
        this.container = tileContainer;
        // ViewGroup skips onDraw by default; turning that off lets onDraw run and set drawn.
        setWillNotDraw(false);
        createChildren(dark);
        // titleView exists only when the container enables tiles, so each use of it is
        // null-checked.
        if (this.titleView != null) {
            this.titleView.setText(tileContainer.section.getTitle());
        }
        // Binding comes last so every child exists before updateContent touches it.
        bindItem();
    }

    /**
     * Children are added in drawing order: media view, then title, byline and message, and the
     * border on top. The gradient is a child of the media view rather than of the tile, so it lies
     * over the image but under the texts.
     */
    protected void createChildren(boolean dark) {
        Context context = getContext();
        mediaView = new FLMediaView(getContext());
        mediaView.setBackgroundResource(grayColor);
        addView(mediaView);

        this.gradientView = new View(context);
        this.gradientView.setBackgroundResource(this.topAligned ? R.drawable.top_text_gradient : R.drawable.bottom_text_gradient);
        this.mediaView.addView(this.gradientView);
        if (this.container.isTileEnabled()) {
            titleView = new FLStaticTextView(context, null);
            titleView.setTypeface(FlipboardManager.instance.medium);
            titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.toc_tile_title_size));
            titleView.setTextColor(-1);
            titleView.setMaxLines(2);
            int leftPadding = 20;
            int rightPadding = 12;
            // In RTL layouts the 20dp and 12dp paddings trade places; the same pattern repeats for
            // byline and message.
            if (FlipboardUtil.isRtlLayout()) {
                titleView.setRtlAlignment(true);
                leftPadding = 12;
                rightPadding = 20;
            }
            titleView.setPadding(DisplayUtil.dpToPx((float) rightPadding, context),
                    DisplayUtil.dpToPx(8.0f, context),
                    DisplayUtil.dpToPx((float) leftPadding, context),
                    DisplayUtil.dpToPx(0.0f, context));
            addView(titleView);
        }
        // A byline view is made only when the section has an author name.
        if (this.container.section.getAuthorName() != null) {
            bylineView = new FLStaticTextView(context, null);
            bylineView.setTypeface(FlipboardManager.instance.medium);
            bylineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            bylineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.toc_tile_message_size));
            bylineView.setMaxLines(getResources().getInteger(R.integer.max_toc_message_lines));
            bylineView.setTextColor(-1);

            int leftPadding = 20;
            int rightPadding = 12;
            if (FlipboardUtil.isRtlLayout()) {
                bylineView.setRtlAlignment(true);
                leftPadding = 12;
                rightPadding = 20;
            }
            bylineView.setPadding(DisplayUtil.dpToPx((float) rightPadding, context),
                    DisplayUtil.dpToPx(0.0f, context),
                    DisplayUtil.dpToPx((float) leftPadding, context),
                    DisplayUtil.dpToPx(0.0f, context));
            addView(bylineView);
        }

        messageView = new FLStaticTextView(context, null);
        messageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.toc_tile_message_size));
        messageView.setMaxLines(getResources().getInteger(R.integer.max_toc_message_lines));
        messageView.setTextColor(-1);

        int leftPadding = 20;
        int rightPadding = 12;
        if (FlipboardUtil.isRtlLayout()) {
            messageView.setRtlAlignment(true);
            leftPadding = 12;
            rightPadding = 20;
        }
        messageView.setPadding(DisplayUtil.dpToPx((float) rightPadding, context),
                DisplayUtil.dpToPx(8.0f, context),
                DisplayUtil.dpToPx((float) leftPadding, context),
                DisplayUtil.dpToPx(8.0f, context));
        addView(messageView);

        this.borderView = new View(context);
        this.borderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added last, so the border frame covers every other child.
        this.borderView.setBackgroundResource(R.drawable.tile_border_default);
        addView(this.borderView);
    }

    protected void bindItem() {
        // The item is read once here; a later change to the container's current item needs
        // bindItem again.
        this.feedItem = container.currentTocItem;
        updateContent();
    }

    public int getGradientIndex() {
        if (this.gradientIndex < 0) {
            this.gradientIndex = getNextGradientIndex();
        }
        return this.gradientIndex;
    }

    // this shows the feed item
    protected final void updateContent() {
        // Only an item with an image URL takes this path; a missing item or a null URL goes to
        // showFallback.
        if ((this.feedItem == null ? null : this.feedItem.getImageUrl()) != null) {
            // With the flip state out of range no load starts here; setFlipActive starts it when
            // the tile comes into range.
            if (shouldLoadImage(this.visible, this.position)) {
                int containerWidth = this.container.getWidth();
                int containerHeight = this.container.getHeight();

                // With a sized container the load is observed and bound to this view's attachment,
                // so onNext reports the tile to the container and onError falls back; with zero
                // width or height the image is loaded straight into the media view and neither
                // callback runs.
                if(containerWidth > 0 && containerHeight > 0 ) {
                    ImageLoader.with(getContext()).load(this.feedItem.getImage()).observeInto(this.mediaView).compose(RxLifecycle.bindView(this)).subscribe(this);
                }
                else {
                    ImageLoader.with(getContext()).load(this.feedItem.getImage()).into(mediaView);
                }
            }
            if (this.gradientView != null) {
                this.gradientView.setVisibility(View.VISIBLE);
            }
            // Emptied so a message left by an earlier fallback does not show over the image.
            this.messageView.setText("");
            if (this.titleView != null) {
                this.titleView.setText(this.container.section.getTitle());
            }
            if (this.bylineView != null) {
                this.bylineView.setText(Format.format(getResources().getString(R.string.toc_magazine_byline), this.container.section.getAuthorName()));
                // Returning here keeps an image tile from reaching showFallback.
                return;
            }
            return;
        }
        showFallback();
    }

    /**
     * Picks one of three fallbacks: a placeholder section gets the service colour and a sign-in
     * message, a missing item gets the gray background and a no-items or empty message, and an
     * item without an image gets a rotating gradient with the item's title as message. The
     * gradient overlay is hidden in each case.
     */
    private void showFallback() {
        String message;
        if (this.gradientView != null) {
            this.gradientView.setVisibility(View.GONE);
        }
        if (this.container.section.meta.isPlaceHolder) {
            // The service is looked up by the section's remote id turned into a string.
            ConfigService service = FlipboardManager.instance.getConfigService(String.valueOf(this.container.section.tocSection.remoteid));

            if (service.tocServiceTileColor != null) {
                // The stored colour holds only hex digits, so a leading hash is added before
                // parsing.
                serviceColor = Color.parseColor("#" + service.tocServiceTileColor);
            } else {
                serviceColor = getResources().getColor(R.color.no_content_tile_background);
            }

            this.mediaView.setBackgroundColor(serviceColor);

            message = service.tocSignInText();
            if (message != null) {
                this.messageView.setText(message);
            } else {
                this.messageView.setText(getContext().getString(R.string.toc_sign_in_button_description));
            }
            if (this.titleView != null) {
                this.titleView.setText(this.container.section.getTitle());

            }
        }
        else if (this.feedItem == null) {
            this.mediaView.setBackgroundResource(this.grayColor);
            messageView.setTextColorResource(R.color.no_content_tile_text);

            if (this.titleView != null) {
                this.titleView.setText(this.container.section.getTitle());
            }

            // The no-items text appears only when the section is neither in progress nor
            // refreshing; otherwise the message is emptied.
            if (!container.section.inProgress.get() && !container.section.refreshing) {
                if (container.section.meta.noItemsText != null) {
                    this.messageView.setText(container.section.meta.noItemsText);
                } else {
                    this.messageView.setText(R.string.toc_no_items_error_msg);
                }
            } else {
                this.messageView.setText("");
            }
        }
        else {
            // Same lazy choice as getGradientIndex: a negative index takes the next shared
            // gradient.
            if (this.gradientIndex < 0) {
                this.gradientIndex = getNextGradientIndex();
            }
            this.mediaView.setBackgroundResource(gradientDrawables[this.gradientIndex]);
            if (this.titleView != null) {
                this.titleView.setText(this.container.section.getTitle());
            }

            message = CoverUtils.getItemTitle(this.feedItem);
            if (message != null) {
                DisplayUtil.checkText(message);
                this.messageView.setText(message);
                this.messageView.setVisibility(View.VISIBLE);


            } else {
                // INVISIBLE rather than GONE, so the view keeps its place in the tile.
                this.messageView.setVisibility(View.INVISIBLE);
            }
            if (this.bylineView != null) {
                this.bylineView.setText(this.container.section.getAuthorName());
            }

            // let the TileContainer know that the tile is ready after a short delay
            this.postDelayed(new Runnable() {
                public void run() {
                    TileView.this.container.onTileLoaded(TileView.this);
                }
            }, 100);
        }
    }

    @Override
    public void onCompleted() {
    }


    @Override
    public void onError(Throwable th) {
        // A failed load is handled as if the item had no image; debug builds print the trace
        // first.
        if (FlipboardManager.instance.isDebug) {
            th.printStackTrace();
        }
        showFallback();
    }

    @Override
    public void onNext(Object obj) {
        // Posted, so the container is told on the UI thread after the current work finishes.
        post(new Runnable() {
            public void run() {
                TileView.this.container.onTileLoaded(TileView.this);
            }
        });
    }

    @Override
    public final void setFlipActive(boolean visible, int position) {
        String imageUrl;
        // Stored before the check, so a later updateContent sees the same flip state.
        this.position = position;
        this.visible = visible;
        if (shouldLoadImage(visible, position)) {
            // Only the first in-range call after a clear starts a load; further in-range calls do
            // nothing. With a null item or URL the flag still becomes false, so no load is tried
            // again until the next clear.
            if (this.cleared) {
                this.cleared = false;
                imageUrl = this.feedItem == null ? null : this.feedItem.getImageUrl();
                if (imageUrl != null) {
                    // Unlike updateContent, this subscription is bound to the media view, which
                    // the next clear replaces.
                    ImageLoader.with(getContext()).load(feedItem.getImage()).observeInto(mediaView).compose(RxLifecycle.bindView(mediaView)).subscribe(this);
                }
            }
        } else if (!this.cleared) {
            this.cleared = true;
            FlipboardUtil.assertUiThread("TileView:doClear");
            // The gradient must leave the old media view first, because Android refuses to add a
            // view that still has a parent.
            this.mediaView.removeView(this.gradientView);
            // The old background (gray, service colour or gradient) is carried over, so the tile
            // keeps its colour without the image.
            Drawable background = this.mediaView.getBackground();
            removeView(this.mediaView);
            this.mediaView = new FLMediaView(getContext());
            this.mediaView.setBackgroundDrawable(background);
            this.mediaView.addView(this.gradientView);
            // Index 0 puts the new media view back under the text and border children.
            addView(this.mediaView, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The media view takes the tile's own specs and so fills it.
        mediaView.measure(widthMeasureSpec, heightMeasureSpec);
        if (gradientView != null) {
            // The gradient is exactly half the tile height: a 300px tile gets a 150px gradient.
            gradientView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height / 2, MeasureSpec.EXACTLY));
        }
        if (titleView != null) {
            titleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }

        if (bylineView != null) {
            bylineView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
        // The message gets the height left below the title, or the full height when there is no
        // title.
        if (messageView != null) {
            // With a 300px tile and an 80px title, the message may be at most 220px tall.
            this.messageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height - (titleView != null ? titleView.getMeasuredHeight() : 0), MeasureSpec.AT_MOST));
        }
        // The tile takes the full sizes from the specs whatever their mode.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left;
        int right;
        int offsetY;
        this.mediaView.layout(0, 0, r - l, b - t);
        if (this.gradientView != null) {
            if (this.topAligned) {
                this.gradientView.layout(0, 0, this.gradientView.getMeasuredWidth(), this.gradientView.getMeasuredHeight());
            } else {
                // A bottom gradient starts at half height, so in a 300px tile it spans 150 to 300.
                offsetY = (b - t) / 2;
                this.gradientView.layout(0, offsetY, this.gradientView.getMeasuredWidth(), offsetY + this.gradientView.getMeasuredHeight());
            }
        }

        // offsetY tracks the top of the next stacked text: the title at 0 and the byline right
        // below it.
        offsetY = 0;
        if (titleView != null) {
            if (FlipboardUtil.isRtlLayout()) {
                // In RTL each text is pushed to the right edge by its measured width.
                left = getWidth() - titleView.getMeasuredWidth();
                right = getWidth();
            } else {
                left = getPaddingLeft();
                right = left + titleView.getMeasuredWidth();
            }
            titleView.layout(left, offsetY, right, offsetY + titleView.getMeasuredHeight());
            offsetY += titleView.getMeasuredHeight();
        }

        if (bylineView != null) {
            if (FlipboardUtil.isRtlLayout()) {
                left = getWidth() - bylineView.getMeasuredWidth();
                right = getWidth();
            } else {
                left = 0;
                right = 0 + bylineView.getMeasuredWidth();
            }
            bylineView.layout(left, offsetY, right, offsetY + bylineView.getMeasuredHeight());
        }

        if (this.messageView != null) {
            if (FlipboardUtil.isRtlLayout()) {
                left = getWidth() - this.messageView.getMeasuredWidth();
                right = getWidth();
            } else {
                left = 0;
                right = 0 + this.messageView.getMeasuredWidth();
            }
            // The message is anchored to the tile's bottom edge, independent of title and byline.
            this.messageView.layout(left, (b - t) - this.messageView.getMeasuredHeight(), right, b - t);
        }
        if (this.borderView != null) {
            // Laid out over the whole tile, matching its place as the topmost child.
            this.borderView.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawn = true;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        drawn = false;
    }

    private static boolean shouldLoadImage(boolean visible, int position) {
        // True for a visible tile within two positions of the current one, and for position 0 even
        // when hidden: visible at -2 or 2 gives true, visible at 3 gives false, hidden at 0 gives
        // true.
        return (visible && position >= -2 && position <= 2) || position == 0;
    }
}
