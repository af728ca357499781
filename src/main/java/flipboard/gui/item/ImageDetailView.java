/*
 * A black-backed, full-screen viewer for one zoomable image, built either from a bare URL or from
 * a feed item. Each constructor inflates the same layout, binds the image and title fields, fits
 * the image to the screen and starts loading the URL into it. The item constructor also shows the
 * item's title and attaches the detail activity's social bar. Taps on the image go to a listener
 * the caller supplies.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.activities.DetailActivity;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.util.ImageLoader;
import flipboard.util.Log;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class ImageDetailView extends FrameLayout {
    public static final Log log = Log.get("imagedetail");

    String url;
    String title;
    private final FeedItem item;

    @Bind(R.id.image) ImageViewTouch image;
    @Bind(R.id.title) FLTextView titleView;

    /**
     * Shows the image at the URL alone, with no item and no title.
     */
    public ImageDetailView(Context context, String url) {
        super(context, null);
        this.url = url;
        this.title = null;
        this.item = null;

        setBackgroundColor(Color.BLACK);
        LayoutInflater.from(getContext()).inflate(R.layout.detail_item_image, this, true);
        // Binding has to follow inflation, because image and titleView stay null until the
        // layout's views exist.
        ButterKnife.bind(this);
        image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        ImageLoader.with(getContext()).load(url).into(image);
    }

    public ImageDetailView(Context context, FeedItem item) {
        super(context);
        this.item = item;
        // item must not be null; its largest URL is the one that gets loaded.
        this.url = item.getLargestUrl();
        this.title = item.title != null ? item.title : null;

        setBackgroundColor(Color.BLACK);

        LayoutInflater.from(getContext()).inflate(R.layout.detail_item_image, this, true);
        ButterKnife.bind(this);

        titleView.setText(title);

        image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

        ImageLoader.with(getContext()).load(url).into(image);
        // The cast requires this view's context to be a DetailActivity, otherwise it throws
        // ClassCastException.
        DetailActivity.setupSocialBar(this, this.item, (DetailActivity) getContext());
    }

    public void setOnSingleTapListener(final it.sephiroth.android.library.imagezoom.ImageViewTouch.OnImageViewTouchSingleTapListener listener) {
        image.setSingleTapListener(listener);
    }
}
