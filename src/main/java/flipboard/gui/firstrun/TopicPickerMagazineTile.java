/*
 * Shows one magazine as an image with a darkening mask, a title and a checkmark, and keeps the
 * magazine's isSelected flag in step with the view's selected state. Views and colors are bound
 * after inflation, and each touch goes to a TouchScaleHelper before the normal handling.
 */
package flipboard.gui.firstrun;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.model.Magazine;
import flipboard.util.TouchScaleHelper;

/**
 * Tile for a single magazine in the {@link flipboard.gui.firstrun.TopicPickerMagazineRow}.
 */
public class TopicPickerMagazineTile extends FrameLayout {
    @Bind(R.id.topic_picker_magazine_tile_image)
    FLMediaView backgroundImageView;
    @Bind(R.id.topic_picker_magazine_tile_image_mask)
    View backgroundImageMaskView;
    @Bind(R.id.topic_picker_magazine_tile_title)
    TextView titleView;
    @Bind(R.id.topic_picker_magazine_tile_checked)
    View checkedView;
    /**
     * Set by the row on each bind. While it is null, setSelected changes only the view.
     */
    Magazine magazine;

    @BindColor(R.color.image_foreground_darkening_gray_40)
    int colorDarkeningMaskGray40;
    @BindColor(R.color.gray_medium)
    int colorGrayMedium;

    private TouchScaleHelper touchHandler;

    public TopicPickerMagazineTile(Context context) {
        super(context);
    }

    public TopicPickerMagazineTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicPickerMagazineTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public TopicPickerMagazineTile(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        touchHandler = new TouchScaleHelper(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper sees every event first; the result still comes from the super call, so clicks
        // keep working.
        touchHandler.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (magazine != null) {
            // Writing the state through keeps the model's flag in line with what is shown, so a
            // rebind restores the same checkmark.
            magazine.isSelected = selected;
        }
        // checkedView is bound in onFinishInflate, so this must not run before inflation has
        // finished.
        checkedView.setVisibility(selected ? VISIBLE : GONE);
    }
}
