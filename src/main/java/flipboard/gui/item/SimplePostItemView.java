/*
 * Shows one post row: an item's title, publisher, image and a flip button, in one of two layouts
 * chosen by imageMode. In mode 1 the image fills the whole row and light text sits along its
 * bottom. In mode 0 the image is measured against a third of the width and placed at the right,
 * with dark text centred vertically beside it. setItem fills the views and picks colours for the
 * current mode, and setImageMode runs setItem again when the mode changes, so measuring and layout
 * see content that matches the mode. Tapping the row opens the item's detail screen, and tapping
 * the flip button flips the item.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.DetailActivity;
import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLViewGroup;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.service.Section;
import flipboard.usage.ItemUsage;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageLoader;
import flipboard.util.SocialHelper;

public class SimplePostItemView extends FLViewGroup {
    @Bind(R.id.simple_post_item_image) FLMediaView imageView;
    @Bind(R.id.simple_post_item_title) FLStaticTextView titleTextView;
    @Bind(R.id.simple_post_item_publisher) FLStaticTextView publisher;
    @Bind(R.id.simple_post_item_topic_flip_button) FLChameleonImageView flipButtonView;
    @Bind(R.id.simple_post_item_touch_feedback) View touchFeedbackView;

    private Section section;
    private FeedItem item;
    private String from;

    /**
     * Only the value 1 selects the full-bleed layout; every other value is treated as mode 0 by
     * measuring, layout and setItem.
     */
    int imageMode = 0;

    public SimplePostItemView(Context context) {
        super(context);
        init(context);
    }

    public SimplePostItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public SimplePostItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.simple_post_item, this);
        // Binding also attaches the click listeners for the row and the flip button.
        ButterKnife.bind(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The touch feedback overlay always covers the whole row.
        touchFeedbackView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec
                .makeMeasureSpec(height, MeasureSpec.EXACTLY));
        measureChildView(flipButtonView, widthMeasureSpec, heightMeasureSpec);

        if (imageMode == 1) {
            // Mode 1: the image takes the full row. The publisher and title are narrowed by the
            // flip button's width, and the title leaves room for whichever is taller, the
            // publisher or the flip button.
            imageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec
                    .makeMeasureSpec(height, MeasureSpec.EXACTLY));
            int usedWidth = getWidthWithMargins(flipButtonView);
            measureChildWithMargins(publisher, widthMeasureSpec, usedWidth, heightMeasureSpec, 0);
            int titleSpacing = Math.max(getHeightWithMargins(publisher), getHeightWithMargins(flipButtonView));
            measureChildWithMargins(titleTextView, widthMeasureSpec, usedWidth, heightMeasureSpec, titleSpacing);
        } else {
            // Mode 0: the image is measured against a third of the row, so a 1080-pixel row gives
            // it a 360-pixel limit. The text leaves out whichever is wider, the image or the flip
            // button.
            measureChildWithMargins(imageView, MeasureSpec.makeMeasureSpec(width / 3, MeasureSpec.EXACTLY), 0, heightMeasureSpec, 0);
            int usedWidth = Math.max(imageView.getMeasuredWidth(), getWidthWithMargins(flipButtonView));
            measureChildWithMargins(publisher, widthMeasureSpec, usedWidth, heightMeasureSpec, 0);
            measureChildWithMargins(titleTextView, widthMeasureSpec, usedWidth, heightMeasureSpec, getHeightWithMargins(publisher));
        }

        // The row always takes exactly the size it was offered, whatever its children measured.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top;
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();

        // The flip button sits at the bottom-right corner, inside the padding.
        layoutAboveBottom(flipButtonView, bottom, right - flipButtonView.getMeasuredWidth(), right, Gravity.RIGHT);

        if (imageMode == 1) {
            // In mode 1 the image starts at the row's corner and ignores the padding.
            imageView.layout(0, 0, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
            // top becomes the bottom edge of the text stack: just above the flip button when the
            // publisher is hidden, otherwise item_space above the padded bottom.
            if (publisher.getVisibility() == View.GONE) {
                top = bottom - getHeightWithMargins(flipButtonView);
            } else {
                top = bottom - (getResources().getDimensionPixelOffset(R.dimen.item_space));
            }
        } else {
            layoutWithVerticalGravity(imageView, right - imageView.getMeasuredWidth(), 0, imageView.getMeasuredHeight(), Gravity.CENTER);
            // This centres the text stack. Example: a 240-pixel row with 100 pixels of text and no
            // bottom padding gives top = 240 - 70 = 170, leaving 70 pixels above and 70 below.
            top = bottom - (b - t - getTotalHeightWithMargins(titleTextView, publisher)) / 2;
        }

        // The value layoutAboveBottom returns is subtracted, so the title is placed with its
        // bottom at the raised edge.
        top -= layoutAboveBottom(publisher, top, left, left + publisher.getMeasuredWidth(), Gravity.LEFT);

        layoutAboveBottom(titleTextView, top, left, right, Gravity.LEFT);
        touchFeedbackView.layout(0, 0, touchFeedbackView.getMeasuredWidth(), touchFeedbackView.getMeasuredHeight());
    }

    @SuppressWarnings("unused")
    public int getImageMode() {
        return imageMode;
    }

    public void setImageMode(int imageMode) {
        // setItem sets text colours and size for each mode, so the current item is applied again;
        // before any item is set, only the mode is stored.
        if (this.imageMode != imageMode) {
            this.imageMode = imageMode;
            if (item != null) {
                setItem(section, item);
            }
        }
    }

    public final void setItem(Section section, FeedItem item) {
        setTag(item);

        this.section = section;
        this.item = item;

        // Mode 1 makes the text light, to sit on the image, and uses a smaller title size.
        if (imageMode == 1) {
            titleTextView.setTextColorResource(R.color.background_light);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.section_post_title_extra_small));
            publisher.setTextColorResource(R.color.background_light);
        } else {
            titleTextView.setTextColorResource(R.color.text_black);
            publisher.setTextColorResource(R.color.text_lightgray);
        }
        // The publisher is hidden unless this item has one, so a reused view shows no earlier
        // publisher.
        titleTextView.setText(item.getStrippedTitle());
        publisher.setVisibility(View.GONE);
        FeedSectionLink sectionLink = item.getAuthorSectionLink();
        if (sectionLink != null) {
            String title = sectionLink.title;
            // A section title containing cdn.flipboard.com is not shown as the publisher.
            if (title != null && !title.contains("cdn.flipboard.com")) {
                publisher.setVisibility(View.VISIBLE);
                publisher.setText(title);
            }
        }

        imageView.reset();

        boolean hasImage = item.hasImage();
        FlipboardUtil.styleAttributionView(flipButtonView, hasImage, false);

        if (hasImage) {
            imageView.setVisibility(View.VISIBLE);
            Image image = item.getImage();
            // Images with the nocrop hint are set to fit centre, which shows the whole image.
            if (image.original_hints != null && image.original_hints.contains("nocrop")) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            imageView.setOriginalSize(image.original_width, image.original_height);
            ImageLoader.with(getContext()).
                    centerCrop().
                    placeholder(R.color.lightgray_background).
                    load(image).
                    into(imageView);
            FlipboardUtil.styleAttributionView(flipButtonView, true, false);
        } else {
            imageView.setVisibility(View.GONE);
            if (imageMode == 1) {
                // With no image in mode 1, a black background sits behind the light text.
                setBackgroundColor(getResources().getColor(R.color.true_black));
            }
        }
    }

    public void setFrom(String from) {
        this.from = from;
    }

    @OnClick
    void onClick() {
        // The context must be a FlipboardActivity, or the cast throws ClassCastException.
        FlipboardActivity flipboardActivity = (FlipboardActivity) getContext();
        FeedItem item = this.item;
        // section is set only by setItem, so a click before any item is set throws
        // NullPointerException here.
        String sectionId = section.tocSection.remoteid;
        String from = this.from;
        ItemUsage.recordItemView(item);
        if (item.sourceMagazineURL != null) {
            // The rewritten URL is stored back on the item object itself.
            item.sourceMagazineURL = FlipboardUtil.rewriteCdnHost(item.sourceMagazineURL);
        }

        // Flipmag items open DetailActivity; every other item opens DetailActivityStayOnRotation.
        Intent intent = new Intent(flipboardActivity, item.isFlipmagItem() ? DetailActivity.class : DetailActivityStayOnRotation.class);
        // The detail screen gets the section id and the item id, not the item itself.
        intent.putExtra("sid", sectionId);
        intent.putExtra("extra_current_item", item.id);
        intent.putExtra("extra_opened_from_section_fragment", false);
        intent.putExtra("source", from);
        flipboardActivity.startActivity(intent);
    }

    @OnClick(R.id.simple_post_item_topic_flip_button)
    void onFlipClicked() {
        // The flip uses the bound item with the source partner_end_card; before setItem, item is
        // null.
        SocialHelper.flipItem((FlipboardActivity)getContext(), this, null, item, "partner_end_card");
    }
}
