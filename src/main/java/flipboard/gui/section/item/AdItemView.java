/*
 * Shows one ad tile: an image from the chosen asset's URL or drawable, an AdButtonGroup of
 * buttons, and optional hot spots that react to taps. bindAd must run before bind. It picks the
 * asset for the given size, stores the ad, the button info and the tracking URLs, and maps each
 * hot spot to a screen rectangle. bind then loads the image and shows or hides the buttons.
 * onTouchEvent matches a tap that starts and ends in this view against the hot spot rectangles,
 * and draw can outline them.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.app.flipping.FlipUtil;
import flipboard.gui.FLMediaView;
import flipboard.model.Ad;
import flipboard.model.Ad.Asset;
import flipboard.model.Ad.ButtonInfo;
import flipboard.model.Ad.HotSpot;
import flipboard.model.Ad.VideoInfo;
import flipboard.model.FeedItem;
import flipboard.service.AdAssetPair;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ImageLoader;
import flipboard.util.VideoUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdItemView extends FrameLayout implements PostItemHolder {
    /**
     * One paint is shared by all instances: translucent green, filled and stroked, used only for
     * the hot spot outlines.
     */
    private static final Paint hotSpotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        hotSpotPaint.setColor(Color.GREEN);
        hotSpotPaint.setAlpha(100);
        hotSpotPaint.setStrokeWidth(2.0f);
        hotSpotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    FLMediaView mediaView;
    ImageView fillImageView;
    /**
     * Set by bindAd; bind asserts it and reads its URL or drawable.
     */
    Asset asset;

    FeedItem item;
    private ButtonInfo buttonInfo;
    private VideoInfo videoInfo;
    private Ad ad;
    private AdButtonGroup buttonGroup;
    private Section section;
    private List<String> clickTrackingUrls;
    /**
     * True from ACTION_DOWN until up or cancel, so an ACTION_UP without a DOWN in this view does
     * nothing.
     */
    boolean pressed;
    /**
     * If an ad has hot spots defined, this map will contain those spots. The
     * areas of the map are screen based areas of the spots.
     */
    private Map<RectF, HotSpot> hotSpotMap;

    public AdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
        setWillNotDraw(false);
    }

    public final void bindAd(AdAssetPair adAssetPair, int width, int height) {
        clickTrackingUrls = adAssetPair.ad.click_tracking_urls;
        // The chosen asset is also written back into the pair, and it fixes which hot spots and
        // scale apply.
        adAssetPair.asset = adAssetPair.ad.getBestAssetToDisplay(width, height, true);
        asset = adAssetPair.asset;
        ad = adAssetPair.ad;
        buttonInfo = adAssetPair.ad.getButtonInfo();
        // When the asset has no hot spots, any map from an earlier bind is cleared.
        if (asset.hot_spots != null) {
            // Each hot spot is converted from asset coordinates to a screen rectangle using a
            // scale for this width and height. RectF compares by coordinates, so two spots with
            // equal rectangles keep only the later one.
            float scale = asset.getScaleFactor(width, height);
            hotSpotMap = new HashMap<RectF, HotSpot>(asset.hot_spots.size());
            for (HotSpot hot_spot : asset.hot_spots) {
                RectF rect = asset.getHotspotScreenRectF(hot_spot, scale, width, height);
                hotSpotMap.put(rect, hot_spot);
            }
        } else {
            hotSpotMap = null;
        }
    }

    /**
     * videoInfo is read by onTouchEvent for video hot spots; bindAd does not set it, so video
     * spots act only after this call.
     */
    public void setVideoInfo(Ad ad) {
        this.ad = ad;
        this.videoInfo = ad.video_info;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        mediaView = (FLMediaView) findViewById(R.id.image);
        buttonGroup = (AdButtonGroup) findViewById(R.id.ad_buttons);
        mediaView.setForeground(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.tile_border_default, null));
        // The flipping setting for the media view is handed to runOnMainThread rather than applied
        // inline.
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                FlipUtil.setFlippingWithOffset(mediaView, true, 1);
            }
        });
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        this.item = item;
        this.section = section;

        // These asserts run only when Java assertions are enabled; otherwise a null asset fails at
        // its first use below.
        assert item != null;
        assert section != null;
        assert asset != null;

        setTag(item);
        // A URL takes priority over a drawable; with neither, both image views are left as they
        // were.
        if (asset.url != null) {
            ImageLoader.with(getContext()).load(asset.url).into(mediaView);
            if (fillImageView != null) {
                fillImageView.setVisibility(GONE);
            }
        } else if (asset.drawable != null) {
            // Without a URL, the asset's drawable is shown in a full-size image view.
            if (fillImageView == null) {
                fillImageView = new ImageView(getContext());
                fillImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                addView(fillImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                buttonGroup.bringToFront();
            }
            fillImageView.setVisibility(VISIBLE);
            fillImageView.setImageDrawable(asset.drawable);
        }

        // The buttons are rebuilt on every bind with the click tracking URLs from bindAd, and the
        // ad is passed on so button clicks can launch its video.
        if (buttonInfo != null) {
            buttonGroup.updateButtons(section, buttonInfo, clickTrackingUrls);
            buttonGroup.setVideoInfo(ad);
            buttonGroup.setVisibility(VISIBLE);
        } else {
            buttonGroup.setVisibility(GONE);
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

    @Override
    public final View getButtonView(int buttonIndex) {
        // This tile exposes no buttons through the holder interface, and listeners given here are
        // ignored.
        return null;
    }

    @Override
    public final void setButtonClickListener(int buttonIndex, OnClickListener listener) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;

            case MotionEvent.ACTION_UP:
                if (pressed) { // act only if the touch started in this view
                    // did the tap happen on a hot spot?
                    HotSpot hot_spot = null;
                    // Hot spots are skipped entirely while isTilted returns true.
                    if (!FlipboardManager.instance.isTilted()) {
                        if (hotSpotMap != null) {
                            // The first rectangle containing the tap wins, but HashMap order is
                            // not fixed, so with overlapping spots the choice is not fixed either.
                            for (Map.Entry<RectF, HotSpot> entry : hotSpotMap.entrySet()) {
                                if (entry.getKey().contains(event.getX(), event.getY())) {
                                    hot_spot = entry.getValue();
                                    break;
                                }
                            }
                        }
                        if (hot_spot != null) {
                            // A hot spot's own tracking URLs replace the ad-level ones when it has
                            // them.
                            List<String> trackingUrls = hot_spot.click_tracking_urls != null ? hot_spot.click_tracking_urls : clickTrackingUrls;
                            // A video spot logs and then launches only if the video URL is set; a
                            // link spot opens and then logs. A spot with neither leaves handled
                            // false.
                            if (hot_spot.video_supported && videoInfo != null) {
                                FLAdManager.logClick(hot_spot.click_value, trackingUrls);
                                if (videoInfo.url != null) {
                                    VideoUtil.launchVideoAd(getContext(), videoInfo);
                                }
                                handled = true;
                            } else if (hot_spot.click_url != null) {
                                FLAdManager.openAdLink(getContext(), section, ad, hot_spot.click_url);
                                FLAdManager.logClick(hot_spot.click_value, trackingUrls);
                                handled = true;
                            }
                            // The click is reported for any matched hot spot, including one that
                            // triggered neither branch.
                            if (ad.dfpAd != null) {
                                ad.dfpAd.reportClick(asset.dfp_asset_id);
                            }
                        }
                    }
                    pressed = false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (pressed) {
                    pressed = false;
                }
                break;
        }

        // When a hot spot acted, super is skipped, so the view's ordinary click handling does not
        // also run for that tap.
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        // The outlines are drawn after the content and only while shouldShowHitRects returns true.
        super.draw(canvas);
        if (hotSpotMap != null && FLAdManager.shouldShowHitRects()) {
            for (Map.Entry<RectF, HotSpot> entry : hotSpotMap.entrySet()) {
                canvas.drawRect(entry.getKey(), hotSpotPaint);
            }
        }
    }
}
