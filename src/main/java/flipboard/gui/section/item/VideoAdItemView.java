/*
 * Shows a promoted video ad: a label on top, a square video frame, and a title and description
 * block below. bind stores the section and item. It plays the video only from a cached download
 * and otherwise shows a poster image with a play button. It also routes clicks on the frame to the
 * ad's video and clicks on the rest of the view to its link. Colors and typefaces come from the
 * item or from fixed resources, depending on blend.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLFlippableVideoView;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.VideoMessage;
import flipboard.model.FeedItem;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageTracker;
import flipboard.util.ColorUtils;
import flipboard.util.DownloadCache;
import flipboard.util.ImageLoader;
import flipboard.util.VideoUtil;

import java.io.File;

import rx.Observable;

/**
 * Displays a video ad item.
 */
public class VideoAdItemView extends FLViewGroup implements PostItemHolder {

    /**
     * Null until bind runs; updateTheme skips all work while it is null.
     */
    FeedItem item;
    Section section;

    @Bind(R.id.promoted_label) FLTextView promotedLabel;
    @Bind(R.id.promoted_video_frame) FrameLayout videoFrame;
    @Bind(R.id.promoted_video_text) LinearLayout videoText;
    @Bind(R.id.promoted_video_play_button) ImageView playButton;
    @Bind(R.id.promoted_video_video_view) FLFlippableVideoView videoView;
    @Bind(R.id.promoted_video_progress_bar) ProgressBar progressBar;
    @Bind(R.id.promoted_video_fallback_image) FLMediaView fallbackImage;
    @Bind(R.id.promoted_video_title) FLTextView title;
    @Bind(R.id.promoted_video_description) FLTextView description;

    /**
     * When true, the theme ignores the item's own colors and uses the light background with black
     * text and sans typefaces.
     */
    private boolean blend = false;

    public VideoAdItemView(Context context) {
        this(context, null);
    }

    public VideoAdItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VideoAdItemView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        measureChildView(promotedLabel, widthMeasureSpec, heightMeasureSpec);
        int remainingHeight = height - promotedLabel.getMeasuredHeight();
        // The frame side is 80% of the height left under the label, capped at the width. For
        // example, a height of 1000 with a 100 px label leaves 900, giving 720: a 1080-wide view
        // keeps 720 (moreWide), while a 600-wide view drops to 600.
        int videoFrameSize = (int) (((double) remainingHeight) * 0.8);
        boolean moreWide = width > videoFrameSize;
        if (!moreWide) {
            videoFrameSize = width;
        }
        int frameWidthSpec = MeasureSpec.makeMeasureSpec(videoFrameSize, MeasureSpec.EXACTLY);
        int frameHeightSpec = MeasureSpec.makeMeasureSpec(videoFrameSize, MeasureSpec.EXACTLY);
        measureChildView(videoFrame, frameWidthSpec, frameHeightSpec);
        int textHeight = remainingHeight - videoFrame.getMeasuredHeight();

        Resources resources = getResources();
        final int titleTextSize;
        final int descriptionTextSize;
        final int horizontalPadding;
        final int verticalPadding;
        // When the frame was limited by height rather than by width, the smaller text sizes and
        // paddings apply.
        if (moreWide) {
            titleTextSize = resources.getDimensionPixelSize(R.dimen.video_title_text_small);
            descriptionTextSize = resources.getDimensionPixelSize(R.dimen.video_description_title_small);
            horizontalPadding = resources.getDimensionPixelSize(R.dimen.video_horizontal_padding_small);
            verticalPadding = resources.getDimensionPixelSize(R.dimen.video_vertical_padding_small);
        } else {
            titleTextSize = resources.getDimensionPixelSize(R.dimen.video_title_text_normal);
            descriptionTextSize = resources.getDimensionPixelSize(R.dimen.video_description_title_normal);
            horizontalPadding = resources.getDimensionPixelSize(R.dimen.video_horizontal_padding_normal);
            verticalPadding = resources.getDimensionPixelSize(R.dimen.video_vertical_padding_normal);
        }
        // Text size and padding are set here, before videoText is measured, so that measurement
        // reflects them.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        description.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextSize);
        videoText.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        // UNSPECIFIED lets the text block take its natural height; textHeight serves only as the
        // spec's size hint.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(textHeight, MeasureSpec.UNSPECIFIED);
        measureChildView(videoText, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void onLayout(boolean isChanged, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = (r - l) - getPaddingRight();
        // Children stack top to bottom: each one starts at the bottom of the one above and sits
        // between the left and right padding.
        layoutBelowTop(promotedLabel, 0, left, right, Gravity.NO_GRAVITY);
        layoutBelowTop(videoFrame, promotedLabel.getBottom(), left, right, Gravity.CENTER);
        layoutBelowTop(videoText, videoFrame.getBottom(), left, right, Gravity.CENTER_VERTICAL);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come before updateTheme and any use of videoView, because the annotated
        // fields are null until then. updateTheme still returns early here, because no item is
        // bound yet.
        ButterKnife.bind(this);
        updateTheme();

        Observable<VideoMessage> videoStuff = videoView.getVideoStateObservable();
        videoStuff.subscribe(new VideoStateSubscriber(this));
    }

    @Override
    public final void bind(final Section section, final FeedItem item) {
        // Bind section and item.
        this.section = section;
        // Both fields are set first, because showFallbackImage and updateTheme below read item.
        this.item = item;

        // Attempt to load video in question.
        if (item.posterImage != null && item.posterImage.videoURL != null) {
            File videoFile = DownloadCache.getCacheFile(item.posterImage.videoURL);
            // Only a previously downloaded file is played; a missing download is logged as a
            // performance event and the poster image is shown instead.
            if (videoFile.exists()) {
                videoView.setVideoFile(videoFile);
            } else {
                UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "promoted_video_download_unavailable_while_showing");
                showFallbackImage();
            }
        } else {
            UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "promoted_video_null_while_showing");
            showFallbackImage();
        }

        // Set up click handlers on the video frame and the whole view.
        videoFrame.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Clicks on the frame do nothing when the item has no video info; otherwise the
                // click is logged before the video ad is launched.
                if (item.videoInfo != null) {
                    FLAdManager.logClick(item.videoInfo.clickValue, item.videoInfo.clickTrackingUrls);
                    VideoUtil.launchVideoAd(getContext(), item.videoInfo);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Clicks elsewhere on the view log the item's click tracking and open the ad's
                // link in the given section.
                FLAdManager.logClick(item.clickValue, item.clickTrackingUrls);
                FLAdManager.openAdLink(getContext(), section, item.flintAd, item.sourceURL);
            }
        });

        // Called again now that item is set, so the item's colors or the blend theme take effect.
        updateTheme();

        // Display video info.
        title.setText(item.title);
        description.setText(item.description);

        setTag(item);
    }

    public void setBlend(final boolean blend) {
        // Can be called before bind: updateTheme does nothing until an item is bound, and bind
        // applies the theme then.
        this.blend = blend;
        updateTheme();
    }

    @Override
    public View getView() {
        return this;
    }
    @Override
    public FeedItem getItem() {
        return item;
    }

    void showFallbackImage() {
        // The poster image is loaded only when present, but the fallback image and play button are
        // shown either way, replacing the video view and spinner.
        if (item.posterImage != null) {
            ImageLoader.with(getContext()).load(item.posterImage.mediumURL).into(fallbackImage);
        }
        fallbackImage.setVisibility(VISIBLE);
        playButton.setVisibility(VISIBLE);
        videoView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    private void updateTheme() {
        // Returns early while no item is bound or the text views are not yet bound, as during
        // onFinishInflate and any setBlend call made before bind.
        if (item == null || title == null || description == null) {
            return;
        }

        int textColor;
        int backgroundColor;
        if (blend) {
            Resources r = getResources();
            textColor = r.getColor(R.color.text_black);
            backgroundColor = r.getColor(R.color.background_light);

            title.setTypeface(FlipboardManager.instance.bold);
            description.setTypeface(FlipboardManager.instance.normal);
        } else {
            textColor = ColorUtils.parseHexColor(item.textColor);
            backgroundColor = ColorUtils.parseHexColor(item.backgroundColor);

            title.setTypeface(FlipboardManager.instance.boldSerif);
            description.setTypeface(FlipboardManager.instance.serif);
        }

        title.setTextColor(textColor);
        description.setTextColor(textColor);
        promotedLabel.setTextColor(textColor);

        setBackgroundColor(backgroundColor);
    }

    @Override
    public final View getButtonView(int index) {
        return null;
    }

    @Override
    public final void setButtonClickListener(int index, OnClickListener onClickListener) {
        // Do nothing.
    }
}
