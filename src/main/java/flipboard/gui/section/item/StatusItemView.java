/*
 * Lays out a status post as a vertical stack: attribution, status text and social attribution,
 * with an action bar pinned to the bottom. onMeasure first measures the other children. It then
 * estimates from the text length which of three text sizes fits the height left, and measures the
 * text last. onLayout centres the stack vertically. bind stores the item that onMeasure reads, so
 * bind must run before the first measure. Items that are not statuses are logged and their content
 * is not bound.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.section.AttributionSocial;
import flipboard.gui.section.ItemActionBar;
import flipboard.gui.section.SectionItemBinder;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.FLTextUtil;
import flipboard.util.Log;

/**
 * Item view for status updates.
 */
public class StatusItemView extends ViewGroup implements PostItemHolder {

    @Bind(R.id.status_text) public FLTextView statusText;
    @Bind(R.id.attribution) public SectionItemBinder attribution;
    @Bind(R.id.status_item_attribution_social) public AttributionSocial attributionSocial;
    @Bind(R.id.status_item_item_action_bar) ItemActionBar itemActionBar;

    /**
     * This is the pixel gap between the attribution and the text, read once at construction.
     * onMeasure subtracts it and onLayout adds it back, so the two agree.
     */
    private final int itemSpacing = getResources().getDimensionPixelSize(R.dimen.item_space_mini);
    FeedItem item;
    Section section;

    public StatusItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turning off clip-to-padding lets children draw into the padding area.
        setClipToPadding(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        ButterKnife.bind(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this view's own size from the specs. The code below only sizes the
        // children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int availableWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        final int availableHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        // h starts as the inner height and shrinks as each child other than the text takes its
        // share, leaving the space for the status text.
        int h = availableHeight;

        attribution.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
        h -= attribution.getMeasuredHeight();

        h -= itemSpacing;
        // The action bar and social row take exactly the full width, while the attribution may be
        // narrower.
        itemActionBar.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
        h -= itemActionBar.getMeasuredHeight();

        attributionSocial.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
        h -= attributionSocial.getMeasuredHeight();

        // The clamp means a crowded card gives the text a zero AT_MOST limit instead of a negative
        // one.
        h = Math.max(h, 0);

        // determine how much space we have available in DPs
        float density = getResources().getDisplayMetrics().density;
        // Converting to dp keeps the size thresholds below independent of screen density. For
        // example, 720 px at density 2 is 360 dp.
        float screenWidth = (float) availableWidth / density;
        float screenHeight = (float) h / density;
        float screenArea = screenWidth * screenHeight;


        // determine the size of the status copy based on how long it is
        String text = item.getOriginal().getPlainText();
        int largeLinePixels = 0;
        int normalLinePixels = 0;
        if (text != null) {
            // The dimensions are converted from px to dp and truncated to whole numbers.
            int textLarge = (int) (FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.section_status_text_large) / density);
            int textNormal = (int) (FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.section_status_text_normal) / density);

            // estimate the lines needed, assuming about screenWidth / textSize / 0.8 letters fit on a line
            int largeLines = (int) Math.ceil((float) text.length() / (int) (screenWidth / textLarge / 0.8f));
        	DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            // The estimated text area is size × lines × width, scaled by scaledDensity/density so
            // user font scaling enlarges it. With the numbers above and no font scaling, it is 24
            // × 6 × 360 = 51840.
            largeLinePixels = (int) (textLarge * (largeLines * screenWidth) * metrics.scaledDensity / density);

            int normalLines = (int) Math.ceil((float) text.length() / (int) (screenWidth / textNormal / 0.8f));
            normalLinePixels = (int) (normalLines * screenWidth * textNormal * metrics.scaledDensity / density);
        }

        // pick the largest text size the estimate says will fit
        if (screenArea < largeLinePixels || screenArea <= 40000 * 4) {
            if (screenArea < normalLinePixels) {
                setTextSizes(getResources().getDimensionPixelSize(R.dimen.section_status_text_small));
            } else {
                setTextSizes(getResources().getDimensionPixelSize(R.dimen.section_status_text_normal));
            }
        } else {
            setTextSizes(getResources().getDimensionPixelSize(R.dimen.section_status_text_large));
        }

        // measure the text
        statusText.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
    }

    /**
     * Sets the size of the status text.
     */
    void setTextSizes(int textSize) {
        // Pixel units, matching the pixel sizes passed in.
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int h = b - t;
        // maxHeight is the height of the whole stack. Centring splits the leftover height evenly,
        // so a height of 800 px with 600 px of content gives contentTop 100.
        int maxHeight = attribution.getMeasuredHeight() + itemSpacing + statusText.getMeasuredHeight() + itemActionBar.getMeasuredHeight() + attributionSocial.getMeasuredHeight();

        int contentTop = (h - maxHeight) / 2;

        int left = getPaddingLeft();
        int top = contentTop;

        // layout attribution
        attribution.layout(left, top, left + attribution.getMeasuredWidth(), top + attribution.getMeasuredHeight());

        // layout text
        top = contentTop + attribution.getMeasuredHeight() + itemSpacing;
        statusText.layout(left, top, left + statusText.getMeasuredWidth(), top + statusText.getMeasuredHeight());

        // layout social
        top = contentTop + attribution.getMeasuredHeight() + itemSpacing + statusText.getMeasuredHeight();
        attributionSocial.layout(left, top, left + attributionSocial.getMeasuredWidth(), top + attributionSocial.getMeasuredHeight());

        // The action bar is pinned to the bottom edge instead of following the centred stack, and
        // it starts at x 0 rather than at the left padding.
        top = h - itemActionBar.getMeasuredHeight();
        itemActionBar.layout(0, top, left + itemActionBar.getMeasuredWidth(), top + itemActionBar.getMeasuredHeight());
    }

    @Override
    public final void bind(Section section, FeedItem feedItem) {
        this.item = feedItem;
        this.section = section;

        // item and section are stored before this check, so getItem returns even a rejected item.
        // On rejection the children keep whatever the previous bind showed.
        if (!feedItem.isStatus()) {
            Log.main.warn("StatusItemView got a FeedItem that is not a status: %s", feedItem);
            return;
        }

        // The item is also kept as the view's tag, so code that only holds the View can get it
        // back.
        setTag(feedItem);

        FeedItem originalItem = feedItem.getOriginal();
        String statusBody = originalItem.getPlainText();
        // When the status has no text, its first URL is shown instead. With neither, statusBody
        // stays empty or null and is handed on as it is.
        if (TextUtils.isEmpty(statusBody) && originalItem.urls != null && !originalItem.urls.isEmpty()) {
            statusBody = originalItem.urls.get(0);
        }
        // Builds the display text with links coloured link_blue, passing along the section and the
        // item's flintAd.
        statusText.setText(FLTextUtil.createLinkedTextWithColor(statusBody, null, section, feedItem.flintAd, null, getResources().getColor(R.color.link_blue)));
        attribution.bindItem(section, feedItem);
        itemActionBar.setItem(section, feedItem);

        // When hasDoubleChinAttribution is true, the social row is not limited to its buttons.
        // Otherwise it shows only the social buttons.
        if (feedItem.hasDoubleChinAttribution()) {
            attributionSocial.setOnlyShowSocialButtons(false);
        } else {
            attributionSocial.setOnlyShowSocialButtons(true);
        }
        // The social row is bound to the original item, while the attribution and action bar
        // receive the item passed in.
        attributionSocial.bindItem(section, originalItem);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public final View getButtonView(int id) {
        View view = null;
        // Only id 0 resolves, to the action bar's view for that id. Other ids return null, and
        // setButtonClickListener then does nothing.
        switch (id) {
            case 0:
                view = itemActionBar.getActionView(id);
                break;
        }
        return view;
    }

    @Override
    public final void setButtonClickListener(int id, OnClickListener listener) {
        View v = getButtonView(id);
        if (v != null) {
            v.setOnClickListener(listener);
        }
    }
}
