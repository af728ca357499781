/*
 * Shows a video item's preview image, title, source attribution and social bar, with a play
 * button. onFinishInflate finds the child views, so setItem must be called only after inflation.
 * setItem then fills those views from the item and tags the image and the play button with the
 * item.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import flipboard.activities.DetailActivity;
import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.TextHost;
import flipboard.gui.section.CoverUtils;
import flipboard.model.FeedItem;
import flipboard.util.ImageLoader;

public class VideoDetailView extends FLRelativeLayout implements ItemHolder {

    private FLMediaView imageView;
    private TextHost titleView;
    private View playButton;
    private TextHost sourceView;

    String title;
    private FeedItem item;

    public VideoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(FeedItem item) {
        this.item = item;
        title = item == null || item.title == null ? null : item.title;
        ImageLoader.with(getContext()).load(item.getImage()).into(imageView);
        titleView.setText(title);
        imageView.setTag(item);
        playButton.setTag(item);
        sourceView.setText(CoverUtils.getAttributionSource(item));
        // The cast requires that the view is hosted in a DetailActivity.
        DetailActivity.setupSocialBar(this, item, (DetailActivity) getContext());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (FLMediaView) findViewById(R.id.image);
        // FIT_CENTER keeps the whole preview visible, letterboxed rather than cropped.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        titleView = (TextHost) findViewById(R.id.title);
        sourceView = (TextHost) findViewById(R.id.source);
        playButton = findViewById(R.id.video_play_button);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
