/*
 * Lays out one feed item on a tablet: an image filling the content area, an optional play button
 * centered on it, and a title above an attribution at the bottom left, with a gradient aligned to
 * the image bottom. onFinishInflate looks up the children and bind fills them from a Section and a
 * FeedItem. onMeasure sizes the children and may swap in a compact attribution when the width
 * drops under 300 dp, and onLayout places them from the measured sizes. The attribution is always
 * inverted, and clicks on the image or play button are passed on to the view itself.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.section.CoverUtils;
import flipboard.gui.section.SectionItemBinder;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.Section;
import flipboard.util.ImageLoader;

public class ImageItemViewTablet extends ViewGroup implements View.OnClickListener, View.OnLongClickListener, PostItemHolder {

    FeedItem item;
    FLMediaView mediaView;
    FLStaticTextView titleView;
    ImageButton playButton;
    /**
     * Starts as the inflated attribution and may be replaced in onMeasure by the compact one, so
     * always read it through this field.
     */
    SectionItemBinder attribution;
    private View gradientView;
    /**
     * Kept so onMeasure can bind a replacement attribution with the current section.
     */
    private Section section;
    private final int miniSpace = getResources().getDimensionPixelSize(R.dimen.item_space_mini);

    /**
     * Set once the compact attribution is swapped in, so the swap runs at most once per view.
     */
    private boolean usingSmallAttribution;

    public ImageItemViewTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // After the superclass call, the context menu registration casts the Context to Activity,
        // so any other Context fails there.
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        mediaView = (FLMediaView) findViewById(R.id.image);
        mediaView.setOnClickListener(this);
        mediaView.setOnLongClickListener(this);
        titleView = (FLStaticTextView) findViewById(R.id.title);
        attribution = (SectionItemBinder) findViewById(R.id.attribution);
        gradientView = findViewById(R.id.gradient);
    }

    /**
     * Stores the item and section, rebuilds the play button and image, and sets the title from the
     * stripped title, else the cover title, else hides it.
     */
    @Override
    public final void bind(Section section, FeedItem post) {
        item = post;
        this.section = section;
        setTag(item);
        if (playButton != null) {
            removeView(playButton);
            playButton = null;
        }
        if (item.isVideo()) {
            playButton = new ImageButton(getContext());
            playButton.setBackgroundDrawable(null);
            playButton.setImageResource(R.drawable.audio_play_button_inverted);
            // A fresh listener for each bind; any button from an earlier bind is removed first,
            // so only one button is present.
            playButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performClick();
                }
            });
            addView(playButton);
        }
        Image image = item.getImage();
        if (image != null && image.hasValidUrl()) {
            ImageLoader.with(getContext())
                    .placeholder(R.color.gray_dark)
                    .load(image)
                    .into(mediaView);
        } else {
            // Without a usable image URL the view shows a flat dark gray fill, the same color as
            // the loading placeholder.
            mediaView.setImageResource(R.color.gray_dark);
        }

        String title = item.getStrippedTitle();
        titleView.setVisibility(VISIBLE);
        if (title != null) {
            titleView.setText(title);
        } else if (CoverUtils.getItemTitle(post) != null) {
            // title is null in this branch, so the cover title is used.
            titleView.setText(CoverUtils.getItemTitle(post));
        } else {
            titleView.setVisibility(GONE);
        }
        // Binds whichever attribution the field holds now, which is the compact one after a swap.
        attribution.bindItem(section, item);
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
     * This view exposes no button views, so every index gives null.
     */
    @Override
    public final View getButtonView(int i) {
        return null;
    }

    /**
     * Accepts and drops the listener, since no button views are exposed.
     */
    @Override
    public final void setButtonClickListener(int i, OnClickListener onClickListener) {
    }

    /**
     * Get the size this view wants to be.
     */
    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        // Takes both spec sizes as its own size: w is the width and l is the height.
        int w = MeasureSpec.getSize(wSpec);
        int l = MeasureSpec.getSize(hSpec);
        int densityWidthDp = (int)(w / getResources().getDisplayMetrics().density);
        // Below 300 dp the attribution is swapped once: the old view is removed and the small
        // layout is inflated. The new one gets the same id so lookups by R.id.attribution still
        // find it, then it is bound with the current section and item and added. Example: 560 px
        // at density 2 is 280 dp, which triggers the swap. A later wider pass keeps the small one.
        if (densityWidthDp < 300 && !usingSmallAttribution) {
            removeView((View) attribution);
            attribution = (SectionItemBinder) View.inflate(getContext(), R.layout.attribution_item_small, null);
            attribution.setId(R.id.attribution);
            attribution.bindItem(section, item);
            addView((View) attribution);
            usingSmallAttribution = true;
        }

        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = l - getPaddingTop() - getPaddingBottom();
        // Shadow text needs to be a little smaller than the content size.
        int titleWidth = contentWidth - (miniSpace * 2);
        // The title may use the content height less twice the bottom padding.
        int titleMaxHeight = contentHeight - (getPaddingBottom() * 2);
        // Measure the image, attribution and title
        attribution.setInverted(true);
        // The image always fills the content area exactly.
        mediaView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        // The attribution is inset by miniSpace on each side and may be at most that tall.
        int attributionWidth = contentWidth - (miniSpace * 2);
        int attributionHeight = contentHeight - (miniSpace * 2);
        attribution.measure(MeasureSpec.makeMeasureSpec(attributionWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(attributionHeight, MeasureSpec.AT_MOST));

        if (titleView.getVisibility() == VISIBLE) {
            titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(titleMaxHeight, MeasureSpec.AT_MOST));
            // The gradient is 1.5 times the attribution plus title height and spans the full width
            // spec. Example: 40 and 80 px give 180 px. It is only measured when the title is
            // visible.
            gradientView.measure(wSpec, MeasureSpec.makeMeasureSpec((int) (1.5 * (attribution.getMeasuredHeight() + titleView.getMeasuredHeight())), MeasureSpec.EXACTLY));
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
        int right;
        // bottom is relative to this view's top and starts at its height less the bottom padding.
        // It is then lifted by miniSpace, so the attribution sits that far above the bottom edge.
        int bottom = b - t - getPaddingBottom();
        int curTop;
        // Lay out the image
        int imageLeft = getPaddingLeft();
        int imageTop = getPaddingTop();
        int imageBright = imageLeft + mediaView.getMeasuredWidth();
        int imageBottom = imageTop + mediaView.getMeasuredHeight();
        mediaView.layout(imageLeft, imageTop, imageBright, imageBottom);
        // right holds the left x of the attribution, miniSpace in from the image edge.
        right = imageLeft + miniSpace;
        bottom -= miniSpace;
        attribution.layout(right, bottom - attribution.getMeasuredHeight(),
                right + attribution.getMeasuredWidth(), bottom);
        curTop = bottom - attribution.getMeasuredHeight();
        // Lay out the title above the attribution.
        if (titleView.getVisibility() == VISIBLE) {
            curTop -= titleView.getMeasuredHeight();
            // The title is inset one more miniSpace than the attribution and sits directly on top
            // of it.
            titleView.layout(right + miniSpace, curTop, right + titleView.getMeasuredWidth() + miniSpace, curTop + titleView.getMeasuredHeight());
            // White when the image reaches the title's top, otherwise black. The image was laid
            // out first, so its bottom is current.
            if (mediaView.getBottom() >= titleView.getTop()) {
                titleView.setTextColor(getResources().getColor(R.color.white));
            } else {
                titleView.setTextColor(getResources().getColor(R.color.black));
            }
        }
        if (gradientView.getVisibility() == VISIBLE) {
            // Align the bottom of a gradient with the bottom of the image.
            gradientView.layout(0, mediaView.getBottom() - gradientView.getMeasuredHeight(), gradientView.getMeasuredWidth(), mediaView.getBottom());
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
        // Passes image taps to this view's own click handling; the boolean result is dropped.
        performClick();
    }

    @Override
    public boolean onLongClick(View v) {
        // Long presses on the image are passed on the same way, returning whether they were
        // handled.
        return performLongClick();
    }
}
