package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import flipboard.activities.DetailActivity;
import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.TextHost;
import flipboard.gui.section.CoverUtils;
import flipboard.model.FeedItem;
import flipboard.util.ImageLoader;

/**
 * A view to show an image and the details associated with it.
 *
 * Used for the item view in DetailActivity.
 */
public class ImageDetailTabletView extends FLRelativeLayout implements ItemHolder {

    String title;
    private FeedItem item;
    private FLMediaView imageView;
    private TextHost titleView;
    private TextHost sourceView;
    private ImageButton videoPlayButton;

    public ImageDetailTabletView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The item is dereferenced right after the null check on title, so a null item still throws;
     * the check guards only the title.
     */
    public void setItem(FeedItem item) {
        this.item = item;
        title = item != null && item.title != null ? item.title : null;

        ImageLoader.with(imageView.getContext()).load(item.getImage()).into(imageView);

        titleView.setText(title);
        imageView.setTag(item);

        sourceView.setText(CoverUtils.getAttributionSource(item));

        // The play button is shown for video items and hidden otherwise, so a reused view
        // does not keep it visible for a non-video item.
        if (item.isVideo()) {
            videoPlayButton.setVisibility(View.VISIBLE);
            videoPlayButton.setTag(item);
        } else {
            videoPlayButton.setVisibility(View.GONE);
        }

        // The context must be a DetailActivity, or the cast throws.
        DetailActivity.setupSocialBar(this, item, (DetailActivity) getContext());

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views are looked up here, so setItem must not be called before inflation
        // finishes.
        imageView = (FLMediaView) findViewById(R.id.image);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        titleView = (TextHost) findViewById(R.id.title);
        sourceView = (TextHost) findViewById(R.id.source);
        videoPlayButton = (ImageButton) findViewById(R.id.video_play_button);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
