/*
 * ButterKnife binder that assigns HintOverlayView's dot, bottom bar, bar text and close button
 * from the inflated hint_overlay layout and routes close-button clicks to onClickClose. initView
 * runs it right after inflating, so every bound field is set before setHintType first runs.
 */
package flipboard.gui.hints;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

public class HintOverlayView$$ViewBinder<T extends HintOverlayView> implements ViewBinder<T> {
    @Override
    public void bind(Finder finder, final T target, Object source) {
        target.dotView = (View) finder.findRequiredView(source, R.id.hint_overlay_dot, "field 'dotView'");
        target.bottomBar = (View) finder.findRequiredView(source, R.id.hint_overlay_bottom_bar, "field 'bottomBar'");
        // castView checks that the found view really is a TextView, failing with the quoted
        // description otherwise.
        target.bottomBarTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.hint_overlay_bottom_bar_text, "field 'bottomBarTextView'"), R.id.hint_overlay_bottom_bar_text, "field 'bottomBarTextView'");
        target.bottomBarCloseButton = (View) finder.findRequiredView(source, R.id.hint_overlay_bottom_bar_close, "field 'bottomBarCloseButton' and method 'onClickClose'");
        // Clicks pass through DebouncingOnClickListener, which drops rapid repeats, before
        // reaching onClickClose.
        target.bottomBarCloseButton.setOnClickListener(new DebouncingOnClickListener() {
            public final void doClick(View p0) {
                target.onClickClose();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the view references are cleared; the close listener stays on the button.
        target.dotView = null;
        target.bottomBar = null;
        target.bottomBarTextView = null;
        target.bottomBarCloseButton = null;
    }
}
