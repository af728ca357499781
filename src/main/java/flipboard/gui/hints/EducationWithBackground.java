/*
 * Container that stretches a background child over its full size and places a square main child,
 * capped in width, centered horizontally and resting on the bottom padding. ButterKnife finds both
 * children in onFinishInflate, so measuring and layout depend on inflation having finished.
 */
package flipboard.gui.hints;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;

public class EducationWithBackground extends ViewGroup {
    @Bind(R.id.education_contributor_background) View background;
    @Bind(R.id.education_contributor_main) View main;

    public EducationWithBackground(Context context) {
        super(context);
    }

    public EducationWithBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EducationWithBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Disables clipping to padding, so children may draw into the padded area.
        setClipToPadding(false);
        ButterKnife.bind(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The background gets the parent's specs unchanged and so follows whatever size this view
        // is offered.
        background.measure(widthMeasureSpec, heightMeasureSpec);

        // Main becomes a square whose side is the padded width capped by education_max_width; e.g.
        // 400px wide with 16px padding each side and a 320px cap gives 320, while 300px wide gives
        // 268.
        int mainWidthAndHeight = Math.min(width - getPaddingLeft() - getPaddingRight(), getResources().getDimensionPixelSize(R.dimen.education_max_width));
        int mainSpec = MeasureSpec.makeMeasureSpec(mainWidthAndHeight, MeasureSpec.EXACTLY);
        main.measure(mainSpec, mainSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The background is placed at the origin, ignoring padding.
        background.layout(0, 0, background.getMeasuredWidth(), background.getMeasuredHeight());

        int bottom = b - t - getPaddingBottom();
        // x centers main over the full width without regard to left or right padding, and its
        // bottom edge sits on the bottom padding line.
        int x = (r - l - main.getMeasuredWidth()) / 2;
        main.layout(x, bottom - main.getMeasuredHeight(), x + main.getMeasuredWidth(), bottom);
    }
}
