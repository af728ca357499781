/*
 * Frame that shows one image and, created on first use, a centered progress indicator and a
 * centered load button. When setOriginalSize gives a positive image size, onMeasure sizes the frame
 * and the image to that aspect ratio; otherwise FrameLayout measures normally. setOnDemandImageUrl
 * keeps a request and shows the button, and a click loads that request into this view once. Flip
 * state and a FLIP_STARTED subscription start or stop animated drawables, and reset clears
 * everything for reuse.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.trello.rxlifecycle.RxLifecycle;

import flipboard.app.R;
import flipboard.app.flipping.FlipUtil;
import flipboard.app.flipping.FlipUtil.Message;
import flipboard.app.flipping.Flippable;
import flipboard.util.ImageLoader;
import flipboard.util.ImageRequest;
import flipboard.util.PlaceholderRequest;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Frame that shows an image, a download progress indicator and an on-demand load button.
 */
public class FLMediaView extends FrameLayout implements View.OnClickListener, Flippable {
    /**
     * Last flip state passed to setFlipActive; visibility holds the paired window visibility.
     */
    public boolean active = true;
    public int visibility;

    private FLBusyView progressView;
    private ImageView regularImageView;
    private FLChameleonImageView loadButton;

    /**
     * Zero means unknown and leaves measuring to FrameLayout.
     */
    private int imageWidth, imageHeight;

    private ImageRequest onDemandImage;

    public FLMediaView(Context context) {
        super(context);
    }

    public FLMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLMediaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Both dimensions must be positive; reset sets them back to 0.
        if (imageWidth <= 0 || imageHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // measure image
        int mWidthSize = 0;
        int mHeightSize = 0;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            mWidthSize = MeasureSpec.getSize(widthMeasureSpec);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                mHeightSize = MeasureSpec.getSize(heightMeasureSpec);
            } else {
                // Height comes from width and aspect ratio: width 300 for a 600x400 image gives
                // 300 * 400 / 600 = 200, then any AT_MOST limit caps it. Integer division rounds
                // down.
                mHeightSize = mWidthSize * imageHeight / imageWidth;
                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                    mHeightSize = Math.min(mHeightSize, MeasureSpec.getSize(heightMeasureSpec));
                }
            }
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            mHeightSize = MeasureSpec.getSize(heightMeasureSpec);
            // Width comes from height the same way: height 200 for a 600x400 image gives 300.
            mWidthSize = mHeightSize * imageWidth / imageHeight;
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
                mWidthSize = Math.min(mWidthSize, MeasureSpec.getSize(widthMeasureSpec));
            }
        } else {
            // With neither side exact the image's own size is used, and each side is capped
            // separately by any AT_MOST limit, so the aspect ratio can change.
            mWidthSize = imageWidth;
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
                mWidthSize = Math.min(mWidthSize, MeasureSpec.getSize(widthMeasureSpec));
            }
            mHeightSize = imageHeight;
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                mHeightSize = Math.min(mHeightSize, MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        if (regularImageView != null) {
            regularImageView.measure(MeasureSpec.makeMeasureSpec(mWidthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mHeightSize, MeasureSpec.EXACTLY));
        }

        // measure children
        if (progressView != null) {
            // The progress view and button are measured against the frame's incoming specs, not
            // the computed size.
            measureChild(progressView, widthMeasureSpec, heightMeasureSpec);
        }
        if (loadButton != null) {
            measureChild(loadButton, widthMeasureSpec, heightMeasureSpec);
        }

        // The frame takes the computed image size regardless of its other children.
        setMeasuredDimension(mWidthSize, mHeightSize);
    }


    public void setImageResource(int imageResId) {
        // Each image setter goes through getRegularImageView, which creates and adds the image
        // view on first use.
        getRegularImageView().setImageResource(imageResId);
    }

    public void setDrawable(Drawable drawable) {
        getRegularImageView().setImageDrawable(drawable);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        getRegularImageView().setScaleType(scaleType);
    }

    public final void setOriginalSize(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        // No layout is requested here, so the new size applies at the next measure pass.
        this.imageHeight = imageHeight;
    }

    /**
     * Resets for reuse.
     */
    public final void reset() {
        // Views are hidden rather than removed, so the lazily created children are kept for the
        // next use.
        if (regularImageView != null) {
            regularImageView.setImageDrawable(null);
            ImageLoader.clear(regularImageView);

        }
        if (progressView != null) {
            progressView.setVisibility(INVISIBLE);
        }
        onDemandImage = null;
        if (loadButton != null) {
            loadButton.setVisibility(INVISIBLE);
        }
        // With both sizes 0, onMeasure falls back to FrameLayout until setOriginalSize is called
        // again.
        imageWidth = imageHeight = 0;
    }

    /**
     * Sets the MediaView to display a Bitmap.
     */
    public void setBitmap(int bitmapId) {
        getRegularImageView().setImageResource(bitmapId);
    }

    public void setBitmap(Bitmap bitmap) {
        getRegularImageView().setImageBitmap(bitmap);
    }

    public void setImageMatrix(Matrix matrix) {
        getRegularImageView().setImageMatrix(matrix);
    }

    public RectF getImageRect() {
        // Starts from the frame's own bounds and maps them in place through the image view's
        // matrix.
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        getRegularImageView().getImageMatrix().mapRect(rectF, rectF);
        return rectF;
    }

    public ImageView getRegularImageView() {
        // Children draw in the order added, so the image view is inserted first to stay beneath
        // the progress view and button.
        if (regularImageView == null) {
            regularImageView = new ImageView(getContext());
            regularImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(regularImageView, 0);
        }
        return regularImageView;
    }

    @Override
    public void setForeground(Drawable foreground) {
        super.setForeground(foreground);
    }

    @Override
    public final void setFlipActive(boolean active, int windowVisibility) {
        this.active = active;
        this.visibility = windowVisibility;
        // An animated drawable runs only while the view is flip-active and its window visibility
        // is VISIBLE; any other combination stops it.
        if (regularImageView != null && regularImageView.getDrawable() instanceof Animatable) {
            Animatable a = (Animatable) regularImageView.getDrawable();
            if (active && windowVisibility == View.VISIBLE) {
                a.start();
            } else {
                a.stop();
            }
        }
    }

    public boolean attached;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        final ImageView imageView = regularImageView;
        // The subscription is made only when, at attach time, the image view already exists and
        // its tag is a PlaceholderRequest.
        if (attached && imageView != null && imageView.getTag() instanceof PlaceholderRequest) {
            // stop animated placeholders once a flip starts
            FlipUtil.messages.observeOnly(new Message[]{Message.FLIP_STARTED}).subscribeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1() {
                @Override
                public void call(Object o) {
                    // The drawable is read when the message arrives, so whatever the image view
                    // shows then is stopped; RxLifecycle.bindView ties the subscription to this
                    // view.
                    Drawable drawable = imageView.getDrawable();
                    if (drawable instanceof Animatable) {
                        ((Animatable) drawable).stop();
                    }
                }
            }).compose(RxLifecycle.bindView(this)).subscribe();
        }
    }

    public void setDownloadProgress(float progress) {
        // Values from 0 up to but not including 1 create or update the progress view; 1 or more,
        // or a negative value, only hides one that exists. For example 0.5 updates it and 1.0
        // hides it.
        if (progress >= 0.0f && progress < 1.0f) {
            FLBusyView busyView = getProgressView();
            busyView.setProgressPercent(progress);
        } else if (progressView != null) {
            progressView.setVisibility(INVISIBLE);
        }
    }

    public FLBusyView getProgressView() {
        if (progressView == null) {
            progressView = new FLBusyView(getContext(), null, android.R.style.Widget_Holo_Light_ProgressBar_Large);
            // Square size from the toolbar busy-view dimension, centered in the frame.
            final int size = getResources().getDimensionPixelSize(R.dimen.fltoolbar_busyview_size);
            progressView.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            addView(progressView);
        }
        return progressView;
    }

    View getLoadButton() {
        if (loadButton == null) {
            loadButton = new FLChameleonImageView(getContext());
            loadButton.setImageResource(R.drawable.icon_download);
            final int normal = getResources().getColor(R.color.white);
            final int pressed = getResources().getColor(R.color.gray_light);
            // White normally and light gray when pressed, with the selected states the same; the
            // set flags are marked before refreshColors applies them.
            loadButton.defaultColor = normal;
            loadButton.defaultColorSet = true;
            loadButton.selectedColor = normal;
            loadButton.pressedColor = pressed;
            loadButton.pressedColorSet = true;
            loadButton.selectedPressedColor = pressed;
            loadButton.colorsSet = true;
            loadButton.refreshColors();
            loadButton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // Clicks go to this frame's onClick.
            loadButton.setOnClickListener(this);
            addView(loadButton);
        }
        return loadButton;
    }

    public void setOnDemandImageUrl(ImageRequest onDemandImage) {
        this.onDemandImage = onDemandImage;
        // Creates the button on the first call; the request waits until the button is clicked.
        getLoadButton().setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only a pending request acts, and it is cleared after loading, so later clicks do nothing
        // until setOnDemandImageUrl is called again.
        if (onDemandImage != null) {
            onDemandImage.withoutNetwork();
            onDemandImage.into(this);
            getLoadButton().setVisibility(INVISIBLE);
            onDemandImage = null;
        }
    }

}
