package flipboard.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows an image at the full height of the view and as wide as its proportions make it, and pans
 * slowly across it (see PanningImageViewClosure). The image is the android:src of the view.
 */
public class PanningImageView extends FrameLayout {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public final ImageView imageView;
    /** Set while the pan animation runs. */
    public boolean isPanning;

    public PanningImageView(Context context) {
        this(context, null);
    }

    public PanningImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        int src = attrs != null ? attrs.getAttributeResourceValue(ANDROID_NS, "src", 0) : 0;
        if (src != 0) {
            imageView.setImageResource(src);
        }
        addView(imageView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable image = imageView.getDrawable();
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        if (image != null && image.getIntrinsicHeight() > 0) {
            width = Math.max(width, height * image.getIntrinsicWidth() / image.getIntrinsicHeight());
        }
        imageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        imageView.layout(0, 0, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
    }
}
