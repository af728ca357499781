package flipboard.gui.toc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.CoverUtils;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Observer;
import flipboard.util.ImageLoader;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-page cover: one cover story at a time, its image filling the page under its title and
 * source. It follows the cover stories section, so fetched items show up on it.
 */
public class CoverPage extends FrameLayout implements Observer<Section, Section.Message, Object> {
    static final Log log = Log.get("coverpage");

    private Section section;
    /** The cover stories that have an image, in section order. */
    private final List<FeedItem> items = new ArrayList<>();
    private int index;
    private FLMediaView imageView;
    private FLTextView titleView;
    private FLTextView sourceView;

    public CoverPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (FLMediaView) findViewById(R.id.image_container);
        titleView = (FLTextView) findViewById(R.id.title);
        sourceView = (FLTextView) findViewById(R.id.subtitle);
    }

    /** Follows the user's cover stories, loading their items when none are known yet. */
    public void startLoading() {
        section = FlipboardManager.instance.currentUser.coverStories;
        section.addObserver(this);
        updateItems(section.getItems());
        if (items.isEmpty()) {
            section.loadItems(false);
        }
    }

    public Section getSection() {
        return section;
    }

    /** The story shown, null while there is none. */
    public FeedItem getCurrent() {
        return index < items.size() ? items.get(index) : null;
    }

    /** Shows the story at the index (wrapping around the stories), fading it in when animate is set. */
    public void showItem(boolean animate, int index) {
        this.index = items.isEmpty() ? 0 : index % items.size();
        FeedItem item = getCurrent();
        if (item == null) {
            titleView.setText(null);
            sourceView.setText(null);
            return;
        }
        ImageLoader.with(getContext()).load(item.getImage()).into(imageView);
        titleView.setText(CoverUtils.getItemTitle(item));
        sourceView.setText(CoverUtils.getAttributionSource(item));
        if (animate) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        }
    }

    private void updateItems(List<FeedItem> sectionItems) {
        items.clear();
        if (sectionItems != null) {
            for (FeedItem item : sectionItems) {
                if (item.hasImage()) {
                    items.add(item);
                }
            }
        }
    }

    @Override
    public void onNotify(Section sender, Section.Message message, Object arg) {
        if (message == Section.Message.END_UPDATE) {
            log.debug("cover stories updated");
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    updateItems(section.getItems());
                    showItem(false, index);
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (section != null) {
            section.removeObserver(this);
        }
    }
}
