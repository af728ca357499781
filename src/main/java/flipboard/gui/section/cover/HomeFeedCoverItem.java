/*
 * Shows one feed item as a cover card: an optional image filling the card, a title and small
 * attribution stacked at the bottom, a caret in the top-right corner that opens the feed tuning
 * menu, and an optional logo. Construction applies XML attributes through Barber, then inflates
 * the layout and binds child views with ButterKnife, so inverted and showLogo are already set when
 * bind reads them. bind picks colors, image visibility and listeners from those flags and the
 * item. onMeasure and onLayout then size and place the children.
 */
package flipboard.gui.section.cover;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.app.Styleables;
import flipboard.activities.FlipboardAuthenticatorFragment;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.section.AttributionSmall;
import flipboard.gui.section.item.PostItemHolder;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.Section;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageLoader;
import flipboard.util.NavigationHelper;

import io.sweers.barber.Barber;

public class HomeFeedCoverItem extends FLViewGroup implements PostItemHolder {
    @Bind(R.id.home_feed_cover_caret_wrapper)
    View caretWrapper;
    @Bind(R.id.home_feed_cover_caret)
    FLChameleonImageView caretIcon;
    @Bind(R.id.home_feed_cover_item_image)
    FLMediaView itemImageView;
    @Bind(R.id.home_feed_cover_item_text)
    FLStaticTextView titleTextView;
    @Bind(R.id.home_feed_cover_item_attribution)
    AttributionSmall attributionSmall;
    @Bind(R.id.home_feed_cover_ripple)
    View rippleView;
    @Bind(R.id.home_feed_cover_logo)
    protected ImageView logoView;

    /**
     * Both flags are set from XML during construction. When inverted is true and the item has an
     * image, the card shows the image with light text.
     */
    public boolean inverted;
    public boolean showLogo;
    /**
     * This holds the last item passed to bind. The caret listener reads the field at click time,
     * so it always uses the current item.
     */
    FeedItem feedItem;

    public HomeFeedCoverItem(Context context) {
        super(context);
        initialize(null);
    }

    public HomeFeedCoverItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public HomeFeedCoverItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs);
    }

    /**
     * Order matters here. Styling runs before inflation, and ButterKnife.bind must follow inflate
     * because the bound ids exist only in the inflated layout. attributionSmall can be touched
     * only once binding is done.
     */
    private void initialize(AttributeSet attrs) {
        Barber.style(this, attrs, Styleables.HomeFeedCoverItem);
        LayoutInflater.from(getContext()).inflate(R.layout.home_feed_cover_item, this);
        ButterKnife.bind(this);
        attributionSmall.setTouchFeedbackDisabled(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for AT_MOST and EXACTLY specs, so the card normally
        // takes the full space it is offered.
        int desiredWidth = getSuggestedMinimumWidth();
        desiredWidth = getDefaultSize(desiredWidth, widthMeasureSpec);
        int desiredHeight = getSuggestedMinimumHeight();
        desiredHeight = getDefaultSize(desiredHeight, heightMeasureSpec);
        if (logoView.getVisibility() != GONE) {
            measureChild(logoView, widthMeasureSpec, heightMeasureSpec);
        }

        measureChild(caretWrapper, widthMeasureSpec, heightMeasureSpec);
        int caretWidth = getWidthWithMargins(caretWrapper);
        // The title may use only the width left beside the caret. For example, a 400 px card with
        // a 48 px caret (margins included) gives the title an AT_MOST 352 spec.
        int textWidth = MeasureSpec.makeMeasureSpec(desiredWidth - caretWidth, MeasureSpec.AT_MOST);
        measureChild(titleTextView, textWidth, heightMeasureSpec);

        measureChild(attributionSmall, widthMeasureSpec, heightMeasureSpec);

        measureChild(itemImageView, widthMeasureSpec, heightMeasureSpec);
        if (itemImageView.getVisibility() != GONE) {
            // A visible image is measured again so that it exactly fills the card.
            int imageWidthMeasure = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
            int imageHeightMeasure = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
            itemImageView.measure(imageWidthMeasure, imageHeightMeasure);
        }

        int widthSpec = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
        // The ripple always covers the whole card, whatever the other children measure.
        rippleView.measure(widthSpec, heightSpec);
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = r - l - getPaddingRight();
        // The ripple is placed from 0 to the full width and ignores padding, unlike the other
        // children.
        layoutBelowTop(rippleView, 0, 0, r - l, Gravity.CENTER_HORIZONTAL);
        if (logoView.getVisibility() != GONE) {
            layoutBelowTop(logoView, 0, left, right, Gravity.LEFT);
        }

        if (itemImageView.getVisibility() != GONE) {
            layoutBelowTop(itemImageView, 0, left, right, Gravity.CENTER_HORIZONTAL);
        }

        int bottom = b - t - getPaddingBottom();
        // Children stack upward from the bottom padding edge. The attribution sits lowest, and the
        // title's bottom is raised by the offset returned for the attribution.
        int offset = layoutAboveBottom(attributionSmall, bottom, left, right, Gravity.CENTER);
        layoutAboveBottom(titleTextView, bottom - offset, left, right, Gravity.LEFT);

        int caretRight = right;
        // The caret is pinned to the top-right corner at its measured size, inside the right
        // padding but ignoring top padding.
        int caretLeft = caretRight - caretWrapper.getMeasuredWidth();
        int caretTop = 0;
        int caretBottom = caretWrapper.getMeasuredHeight();
        caretWrapper.layout(caretLeft, caretTop, caretRight, caretBottom);
    }

    @Override
    public final void bind(final Section section, final FeedItem item) {
        // The item is also stored as the view tag, so code holding only the view can reach it.
        setTag(item);
        this.feedItem = item;
        titleTextView.setText(item.getStrippedTitle());
        attributionSmall.bindItem(section, item);
        // There are three cases. Inverted with an image gives light text, a visible image and a
        // white caret. Inverted without an image falls back to black text and a non-inverted
        // attribution. Not inverted hides the image and uses a grey caret.
        if (inverted) {
            titleTextView.setTextColor(getResources().getColor(R.color.background_light));
            attributionSmall.setInverted(true);
            if (item.hasImage()) {
                Image image = item.getImage();
                // hasImage can be true while getImage returns null. In that case the image view is
                // still made visible, but nothing is loaded into it.
                if (image != null) {
                    // A "nocrop" hint switches to FIT_CENTER; other images use CENTER_CROP, so a
                    // recycled view does not keep FIT_CENTER for later items.
                    if (image.original_hints != null && image.original_hints.contains("nocrop")) {
                        itemImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        itemImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    // The light gray placeholder shows until the image finishes loading.
                    ImageLoader.with(getContext()).load(image).placeholder(R.drawable.light_gray_box).into(itemImageView);
                }
                itemImageView.setVisibility(VISIBLE);
                caretIcon.setDefaultColorResource(R.color.white);
            } else {
                itemImageView.setVisibility(GONE);
                // Without an image, show dark text and a non-inverted attribution.
                titleTextView.setTextColor(getResources().getColor(R.color.true_black));
                attributionSmall.setInverted(false);
                caretIcon.setDefaultColorResource(R.color.grey_text_attribution);
            }
        } else {
            itemImageView.setVisibility(GONE);
            caretIcon.setDefaultColorResource(R.color.grey_text_attribution);
        }

        // Each bind attaches a new listener, replacing the previous one.
        caretWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FlipboardUtil.showFeedTuningMenu(section, feedItem, caretIcon, "layout");
            }
        });

        if (showLogo) {
            logoView.setVisibility(VISIBLE);
            // A double tap on the logo opens login with the source "cover_page", but only while
            // authorization-code capture is enabled. The detector posts its callbacks on the main
            // looper.
            final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (FlipboardAuthenticatorFragment.isAuthorizationCodeCaptureEnabled())
                        NavigationHelper.openLogin(getContext(), null, "cover_page");
                    return true;
                }
            }, new Handler(Looper.getMainLooper()));
            logoView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch is consumed, so the detector receives the full gesture sequence
                    // needed to spot a double tap.
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
        } else {
            // With showLogo false the logo is hidden, and onMeasure and onLayout then skip it.
            logoView.setVisibility(GONE);
        }
    }

    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public final View getButtonView(int id) {
        View v = null;
        // Only id 0 maps to a view, which is the attribution's child with that same id. Any other
        // id returns null.
        switch (id) {
            case 0:
                v = attributionSmall.getChildView(id);
                break;
        }
        return v;
    }

    @Override
    public final void setButtonClickListener(int id, View.OnClickListener onClickListener) {
        View v = getButtonView(id);
        // Ids with no view are ignored silently rather than failing.
        if (v != null) {
            v.setOnClickListener(onClickListener);
        }
    }
}
