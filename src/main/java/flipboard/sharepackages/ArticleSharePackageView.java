/*
 * Builds the image, title and source stack in code and fills it in bind from the feed item,
 * loading the image at the card's pixel size. However bind ends (no image, image loaded or load
 * failed), signalReady runs once. It lays the card out if it has no size yet, then emits the card
 * on readySubject and completes it.
 */
package flipboard.sharepackages;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.gui.ProvenanceFormatter;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.Section;
import flipboard.toolbox.DisplayUtil;
import flipboard.util.ImageLoader;
import flipboard.util.Log;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The share card of an article: its image over its title and the name of its source. The card
 * lays itself out at CARD_WIDTH pixels (it is not on screen when shared) and signals ready once
 * the image has loaded, or at once for an article without one.
 */
public class ArticleSharePackageView extends SharePackageView {
    static final int CARD_WIDTH = 1200;

    private final ImageView imageView;
    private final TextView titleView;
    private final TextView sourceView;

    public ArticleSharePackageView(Context context) {
        this(context, null);
    }

    public ArticleSharePackageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = DisplayUtil.dpToPx(16, context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Zero height with weight 1 lets the image take whatever height the two text rows leave.
        content.addView(imageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        titleView = new TextView(context);
        titleView.setPadding(padding, padding, padding, 0);
        content.addView(titleView);
        sourceView = new TextView(context);
        sourceView.setGravity(Gravity.START);
        sourceView.setPadding(padding, 0, padding, padding);
        content.addView(sourceView);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void bind(Section section, FeedItem feedItem, boolean prewarm) {
        super.bind(section, feedItem, prewarm);
        titleView.setText(feedItem.getTitle());
        sourceView.setText(ProvenanceFormatter.getSectionTitle(feedItem));
        Image image = feedItem.getImage();
        // An item without an image is ready at once, and its image view stays empty.
        if (image == null) {
            signalReady();
            return;
        }
        // The bitmap is requested at card width, with a height from the inherited aspectRatio
        // truncated to int: an aspectRatio of 1.5 gives 1200 by 800 pixels.
        ImageLoader.with(getContext()).load(image).asBitmap(CARD_WIDTH, (int) (CARD_WIDTH / aspectRatio))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                        signalReady();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed load still signals ready, so the card is shared without its
                        // image.
                        Log.main.warn("share card image failed: %s", throwable);
                        signalReady();
                    }
                });
    }

    /**
     * Lays the card out at its share size and hands it to the ready observers.
     */
    void signalReady() {
        // A zero width means the card has not been laid out. It is then measured at exactly
        // CARD_WIDTH with an unspecified height, so its height is what the content asks for.
        if (getWidth() == 0) {
            measure(MeasureSpec.makeMeasureSpec(CARD_WIDTH, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
        readySubject.onNext(this);
        // Completing right after the single emission tells observers that no further ready signal
        // will come.
        readySubject.onCompleted();
    }
}
