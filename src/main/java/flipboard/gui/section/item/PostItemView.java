/*
 * A ViewGroup that picks a tablet controller (PostItemPresenter) or a phone controller
 * (PostItemPhone) at construction and forwards binding, item and button lookups, measuring and
 * layout to it. In the layout editor the choice comes from the is_tablet resource, and otherwise
 * from FlipboardApplication.instance.isTabletLayout. The controller's views are bound when
 * inflation finishes, so bind and the button calls rely on onFinishInflate having run.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;

public class PostItemView extends ViewGroup implements PostItemHolder {
    public PostItemController itemLayout;

    public PostItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setClipToPadding(false);
        this.itemLayout = (isInEditMode() ? getResources().getBoolean(R.bool.is_tablet) : FlipboardApplication.instance.isTabletLayout) ? new PostItemPresenter(context, this) : new PostItemPhone(context, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        this.itemLayout.bindViews();
    }

    /**
     * Full bleed is expressed to the controller as its inverted state.
     */
    public void setIsFullBleed(boolean fullBleed) {
        this.itemLayout.setInverted(fullBleed);
    }

    /**
     * Gallery posts show the controller's divider; other posts hide it.
     */
    public void setIsGalleryPost(boolean galleryPost) {
        this.itemLayout.setDividerVisible(galleryPost);
    }

    @Override
    public final void bind(Section section, FeedItem feedItem) {
        this.itemLayout.bind(section, feedItem);
    }

    @Override
    public FeedItem getItem() {
        return this.itemLayout.getItem();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public final View getButtonView(int buttonId) {
        return this.itemLayout.getButtonView(buttonId);
    }

    @Override
    public final void setButtonClickListener(int buttonId, View.OnClickListener onClickListener) {
        this.itemLayout.setButtonClickListener(buttonId, onClickListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Claims the full size of both specs whatever their mode, then lets the controller measure
        // its own children against the same specs.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        this.itemLayout.measureContent(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The parent-relative bounds are passed through unchanged; the controller does all child
        // placement.
        this.itemLayout.layoutContent(l, t, r, b);
    }

    public PostItemController getItemLayout() {
        return this.itemLayout;
    }

    /**
     * The flag is passed to the controller's highlighted state, not to setInverted.
     */
    public void setCanFullBleed(boolean canFullBleed) {
        this.itemLayout.setHighlighted(canFullBleed);
    }

    public enum Layout {
        NO_IMAGE,
        IMAGE_RIGHT,
        IMAGE_RIGHT_FULL_HEIGHT,
        IMAGE_TOP,
        FULL_BLEED
    }
}
