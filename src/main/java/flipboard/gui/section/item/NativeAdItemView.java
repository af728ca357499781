/*
 * Wraps another item view in an ad card made of a caption row with a text view and a caret, the
 * wrapped content in a center container, and a call-to-action button below. setChildView must run
 * before bind. bind binds the content to the ad's referred item, shows the button only when that
 * item has call-to-action text, and hooks up clicks either through the Facebook NativeAd
 * registration or, for Google ads, through this view's onClick. Button lookups go to the wrapped
 * content, and Google impressions are recorded when the view becomes active at pager position
 * zero.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.app.R;
import flipboard.app.flipping.Flippable;
import flipboard.gui.FLButton;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.model.FeedItem;
import flipboard.service.FLAdManager;
import flipboard.service.Section;
import flipboard.toolbox.CommonUtils;

import java.util.ArrayList;

public class NativeAdItemView extends FLViewGroup implements View.OnClickListener, Flippable, PostItemHolder {
    /**
     * Null until setChildView runs; bind, getButtonView, setButtonClickListener and
     * onCallToActionClick all use it without a null check.
     */
    PostItemHolder contentView;
    FeedItem item;

    @Bind(R.id.item_native_ad_promoted_caret_wrapper)
    View promotedCaretWrapper;
    @Bind(R.id.item_native_ad_promoted_caret)
    FLChameleonImageView promotedCaret;
    @Bind(R.id.item_native_ad_promoted_text)
    FLTextView promotedTextView;
    @Bind(R.id.item_native_ad_call_to_action)
    FLButton callToActionButton;
    @Bind(R.id.item_native_ad_center_container)
    ViewGroup container;

    public NativeAdItemView(Context context) {
        super(context);
    }

    public NativeAdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // ButterKnife.bind fills the @Bind fields from the inflated children, so it must run
        // before promotedCaret is used on the next line.
        ButterKnife.bind(this);
        promotedCaret.setDefaultColorResource(R.color.grey_text_attribution);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        measureChildView(callToActionButton, widthMeasureSpec, heightMeasureSpec);
        measureChildView(promotedTextView, widthMeasureSpec, heightMeasureSpec);
        measureChildView(promotedCaretWrapper, widthMeasureSpec, heightMeasureSpec);

        // The container may use all the height except the taller of the caret and the caption plus
        // the button, passed as used height to measureChildWithMargins.
        int captionHeight = Math.max(getHeightWithMargins(promotedCaretWrapper), getHeightWithMargins(promotedTextView));
        int buttonHeight = getHeightWithMargins(callToActionButton);
        int maxContainerHeight = captionHeight + buttonHeight;
        measureChildWithMargins(container, widthMeasureSpec, 0, heightMeasureSpec, maxContainerHeight);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = r - l - getPaddingRight();

        int top = getPaddingTop();
        // The caret is placed at the right edge and the caption text from the left; top then moves
        // down by the taller of the two.
        top += Math.max(
                layoutBelowTop(promotedCaretWrapper, top, right - getWidthWithMargins(promotedCaretWrapper), right, Gravity.CENTER),
                layoutBelowTop(promotedTextView, top, left, getWidthWithMargins(promotedTextView), Gravity.CENTER)
        );
        // The container sits below the caption row, and the button sits below the container.
        top += layoutBelowTop(container, top, left, right, Gravity.CENTER);
        layoutBelowTop(callToActionButton, top, left, right, Gravity.CENTER);
    }

    public void setChildView(PostItemHolder contentView) {
        this.contentView = contentView;
        // Each call adds the content view to the container again without removing earlier ones.
        container.addView(contentView.getView());
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        this.item = item;
        contentView.bind(section, item.refersTo);

        // Make the ad clickable
        if (item.facebookNativeAd != null) {
            com.facebook.ads.NativeAd ad = item.facebookNativeAd;
            final ArrayList<View> clickableViews = new ArrayList<>();
            // All subviews of this card are collected and registered with the Facebook ad, so its
            // SDK handles clicks on them.
            ad.collectAllSubviews(clickableViews, this);
            ad.registerViewForInteraction(this, clickableViews);
        } else if (item.googleNativeAd != null) {
            // Route clicks on the card and on its content to this view
            setOnClickListener(this);
            contentView.getView().setOnClickListener(this);
        }

        // The button is shown only when the text is not blank, and GONE removes it from layout
        // entirely.
        String callToActionText = item.refersTo.getCallToActionText();
        if (!CommonUtils.isBlank(callToActionText)) {
            callToActionButton.setText(callToActionText);
            callToActionButton.setVisibility(View.VISIBLE);
        } else {
            callToActionButton.setVisibility(View.GONE);
        }

        // The ad item's caret flag is set, and the wrapper's own listener opens the tuning menu
        // instead.
        item.hideCaretIcon = true;
        promotedCaretWrapper.setOnClickListener(new NativeAdItemView$1(this, section, item));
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
    public final View getButtonView(int number) {
        return contentView.getButtonView(number);
    }

    @Override
    public final void setButtonClickListener(int number, OnClickListener listener) {
        contentView.setButtonClickListener(number, listener);
    }

    @OnClick(R.id.item_native_ad_call_to_action)
    void onCallToActionClick() {
        // Replays the press as a click on the wrapped content; for Google ads, bind made that
        // listener this view's onClick.
        contentView.getView().performClick();
    }

    @Override
    public void onClick(View v) {
        String position;
        // Pick the click code based on the ad type
        if (item.googleNativeAd instanceof com.google.android.gms.ads.formats.NativeContentAd) {
            position = "1002";
        } else {
            position = "2004";
        }

        FLAdManager.logClick(item.flintAd.click_value, item.flintAd.click_tracking_urls);
        FLAdManager.log.info("native google ad clicked");
        item.googleNativeAd.performClick(position);
    }

    @Override
    public final void setFlipActive(boolean active, int pagerPosition) {
        // An impression is recorded only when the view becomes active at pager position 0, and
        // only for Google ads; Facebook ads record nothing here.
        if (active && pagerPosition == 0) {
            if (item.googleNativeAd != null) {
                item.googleNativeAd.recordImpression();
            }
        }
    }
}
