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

    public void setIsFullBleed(boolean z) {
        this.itemLayout.setInverted(z);
    }

    public void setIsGalleryPost(boolean z) {
        this.itemLayout.setDividerVisible(z);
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
    public final View getButtonView(int i) {
        return this.itemLayout.getButtonView(i);
    }

    @Override
    public final void setButtonClickListener(int i, View.OnClickListener onClickListener) {
        this.itemLayout.setButtonClickListener(i, onClickListener);
    }

    @Override
    protected void onMeasure(int i, int i2) {
        setMeasuredDimension(MeasureSpec.getSize(i), MeasureSpec.getSize(i2));
        this.itemLayout.measureContent(i, i2);
    }

    @Override
    protected void onLayout(boolean z, int i, int i2, int i3, int i4) {
        this.itemLayout.layoutContent(i, i2, i3, i4);
    }

    public PostItemController getItemLayout() {
        return this.itemLayout;
    }

    public void setCanFullBleed(boolean z) {
        this.itemLayout.setHighlighted(z);
    }

    public enum Layout {
        NO_IMAGE,
        IMAGE_RIGHT,
        IMAGE_RIGHT_FULL_HEIGHT,
        IMAGE_TOP,
        FULL_BLEED
    }
}
