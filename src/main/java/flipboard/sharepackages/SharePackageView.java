/*
 * Base view for a rendered share card. Subclasses push themselves into readySubject, and
 * getReadyEvents exposes that stream to callers such as SharePackageHelper$7, which draws the view
 * into a bitmap. bind sets the card's shape from the item before layout; subclasses fill it in.
 */
package flipboard.sharepackages;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import flipboard.gui.FixedAspectRatioFrameLayout;
import flipboard.model.FeedItem;
import flipboard.service.Section;

import rx.Observable;
import rx.subjects.ReplaySubject;

public abstract class SharePackageView extends FixedAspectRatioFrameLayout {
    /**
     * A ReplaySubject keeps its past emissions, so an observer that subscribes after the view has
     * already signalled still receives that signal.
     */
    protected ReplaySubject<SharePackageView> readySubject = ReplaySubject.create();

    public SharePackageView(Context context) {
        super(context);
    }

    public SharePackageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SharePackageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SharePackageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public Observable<SharePackageView> getReadyEvents() {
        return readySubject.asObservable();
    }

    public void bind(Section section, FeedItem feedItem, boolean prewarm) {
        float aspectRatio;
        // For example, a flipmag item whose image is not landscape gets a square 1:1 card. A
        // landscape image, a non-flipmag item or an item without an image gets 1.66.
        if (feedItem.hasImage() && feedItem.isFlipmagItem() && !feedItem.getImage().isLandscape()) {
            aspectRatio = 1;
        } else {
            aspectRatio = 1.66f;
        }
        setAspectRatio(aspectRatio);
    }
}
