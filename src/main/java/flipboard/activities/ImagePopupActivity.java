/*
 * Shows one image full screen over a colored backdrop. The intent supplies the image URL, the
 * rectangle the image came from and the background color. onCreate reads these extras and builds a
 * synthetic FeedItem, which decides whether the download button shows and which image it saves. It
 * then waits for the first pre-draw of popup_root to add an ImageZoomLayout that holds an
 * FLMediaView. Once the bitmap loads, the layer zooms in, and its listener fades the chrome or
 * finishes the activity as the zoom state changes. Back presses zoom the layer out before the
 * activity may close.
 */
package flipboard.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.util.ImageLoader;
import flipboard.util.ImageSaver;
import rx.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class ImagePopupActivity extends FlipboardActivity {
    String imageUrl;
    ViewGroup popupRoot;
    ImageZoomLayout popupLayer;
    @Bind(R.id.chrome)
    public ViewGroup chrome;
    int backgroundColor;
    private int orientation;
    Rect imageRect;
    private FeedItem feedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after the base setup, no views are set up at all.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_image_popup);
        ButterKnife.bind(this);
        // The orientation in place at open time is saved here, and applyOrientation requests this
        // same value, so the popup stays in the orientation it was opened in.
        orientation = DisplayUtil.getScreenOrientation(this);
        gesturesEnabled = false;

        imageUrl = getIntent().getStringExtra("extra_image_url");
        imageRect = getIntent().getParcelableExtra("extra_image_rect");
        backgroundColor = getIntent().getIntExtra("extra_background_color", Color.WHITE);
        String sourceURL = getIntent().getStringExtra("extra_source_url");
        // The image URL and the source rectangle are both required; if either is missing, the
        // activity is asked to finish.
        if (imageUrl == null) {
            finish();
        }
        if (imageRect == null) {
            finish();
        }

        // The synthetic item carries the image URL as largeURL, plus the source URL, so that
        // canSaveImage and ImageSaver can treat it like any feed item.
        feedItem = new FeedItem("synthetic-client-unknown-item-type");
        feedItem.image = new Image();
        feedItem.image.largeURL = imageUrl;
        feedItem.sourceURL = sourceURL;
        View downloadButton = chrome.findViewById(R.id.download_button);
        if (!feedItem.canSaveImage()) {
            downloadButton.setVisibility(View.GONE);
        }

        popupRoot = (ViewGroup) findViewById(R.id.popup_root);
        // The zoom layer is built on the first pre-draw, once popup_root has been laid out. The
        // listener removes itself first so that this setup runs only once.
        popupRoot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    popupRoot.getViewTreeObserver().removeOnPreDrawListener(this);

                    final FLMediaView view = new FLMediaView(ImagePopupActivity.this);
                    view.setBackgroundColor(backgroundColor);
                    // Translate the display rotation into degrees for the zoom layout
                    int startRotation = 0;
                    // Maps the display rotation to degrees. For example, ROTATION_270 gives 270,
                    // while ROTATION_0 matches no case and leaves 0.
                    switch(getWindowManager().getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_90:
                        startRotation = 90;
                        break;
                    case Surface.ROTATION_180:
                        startRotation = 180;
                        break;
                    case Surface.ROTATION_270:
                        startRotation = 270;
                        break;
                    }
                    popupLayer = new ImageZoomLayout(
                            popupRoot,
                            view, imageRect, backgroundColor, startRotation);
                    popupRoot.addView(popupLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    // The listener reacts to the zoom states the layer reports: 3 fades the chrome
                    // out, 0 fades it back in over 150 ms, and 1 tears the popup down.
                    popupLayer.listener = new ZoomStateListener() {
                        @Override
                        public void onStateChanged(ImageZoomLayout popupLayer, int state) {
                            switch (state) {
                                case 3:
                                    // Fade out chrome again
                                    chrome.animate().setDuration(150).alpha(0);
                                    break;
                                case 0:
                                    // Fade in chrome again
                                    chrome.animate().setDuration(150).alpha(1);
                                    break;
                                case 1:
                                    // Removing the layer and nulling the field means a later back
                                    // press falls through to super.onBackPressed.
                                    popupRoot.removeView(popupLayer);
                                    ImagePopupActivity.this.popupLayer = null;
                                    finish();
                                    // Called after finish so the activity closes with no window
                                    // animation once the zoom-out has played.
                                    overridePendingTransition(0, 0);
                                    break;
                            }
                        }
                    };

                    // Asks for the bitmap with no size bound (MAX_VALUE on both sides) and gives
                    // up after 5 seconds. Results arrive on the main thread because the callbacks
                    // touch views.
                    ImageLoader.with(view.getContext()).load(imageUrl)
                            .asBitmap(Integer.MAX_VALUE, Integer.MAX_VALUE)
                            .timeout(5, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SimpleSubscriber() {
                                        @Override
                                        public void onNext(Object bitmap) {
                                            // The zoom-in starts only after the bitmap is set. On
                                            // error only a toast is shown and the layer is never
                                            // zoomed in.
                                            view.setBitmap((Bitmap) bitmap);
                                            popupLayer.zoomIn();
                                        }
                                        @Override
                                        public void onError(Throwable e) {
                                            getToast().showWithIcon(R.drawable.progress_fail, getString(R.string.download_failed));
                                        }
                                    }
                            );
                    return true;
                }
            }
        );

        // The chrome starts fully transparent; the zoom listener fades it in when state 0 is
        // reported.
        chrome.setAlpha(0);
    }

    @Override protected final void applyOrientation() {
        setRequestedOrientation(orientation);
    }

    @OnClick(R.id.download_button)
    public void downloadImage() {
        // Saves the image at imageUrl, going through the synthetic feedItem built in onCreate.
        ImageSaver.saveImage(this, feedItem, null);
    }

    @Override
    public void onBackPressed() {
        // Zooms out only when the layer exists, is open and is not animating. While an open layer
        // is animating, neither branch runs and the press is ignored. When there is no layer, or
        // it is closed, the default back handling runs.
        if (popupLayer != null && popupLayer.isOpen && !(popupLayer != null && popupLayer.animating) && popupLayer != null) {
            popupLayer.zoomOut();
        } else if (popupLayer == null || !popupLayer.isOpen) {
            super.onBackPressed();
        }
    }

    @Override
    public final String getScreenName() {
        return "view_image";
    }
}
