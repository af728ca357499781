/*
 * Fills the whole view with the inflated no-content layout, tied to the activity's section and set
 * on a light background; measuring and layout hand the full area to that single child.
 */
package flipboard.activities;

import android.content.Context;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.ContainerView;
import flipboard.gui.NoContentView;

final class DetailNoContentView extends ContainerView {
    final DetailActivity activity;
    NoContentView noContentView;

    DetailNoContentView(DetailActivity activity, Context context) {
        super(context);
        this.activity = activity;
        setBackgroundColor(getResources().getColor(R.color.background_light));
        inflate(context, R.layout.no_content_tablet_detail, this);
        // The inflated layout must contain a NoContentView with this id, or this cast or the next
        // line fails.
        this.noContentView = (NoContentView) findViewById(R.id.no_content_root);
        this.noContentView.setSection(activity.section);
    }

    /**
     * Only makes the indicator visible; nothing here hides it again.
     */
    final void showLoadingIndicator() {
        this.noContentView.findViewById(R.id.loading_indicator_with_text).setVisibility(View.VISIBLE);
    }

    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The child keeps the parent's width spec but gets exactly the parent's height, so it
        // fills vertically rather than wrapping its content.
        this.noContentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Child coordinates are relative to this view, so it spans from the origin to the full
        // width and height.
        this.noContentView.layout(0, 0, right - left, bottom - top);
    }
}
