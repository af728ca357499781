/*
 * Binds SectionActivity's first-launch bottom bar (the save-account view, the view switcher and
 * the swipe hint) to their views, failing through findRequiredView if the layout lacks one, and
 * clears the fields on unbind.
 */
package flipboard.activities;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;

import flipboard.app.R;

public class SectionActivity$$ViewBinder<T extends SectionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.section_bottom_bar_save_account, "field 'bottomBarCreateAccountView'");
    target.bottomBarCreateAccountView = view;
    view = finder.findRequiredView(source, R.id.section_bottom_bar_viewflipper, "field 'bottomBarViewFlipper'");
    target.bottomBarViewFlipper = finder.castView(view, R.id.section_bottom_bar_viewflipper, "field 'bottomBarViewFlipper'");
    view = finder.findRequiredView(source, R.id.section_bottom_bar_swipe_hint, "field 'swipeHintView'");
    target.swipeHintView = finder.castView(view, R.id.section_bottom_bar_swipe_hint, "field 'swipeHintView'");
  }

  @Override public void unbind(T target) {
    target.bottomBarCreateAccountView = null;
    target.bottomBarViewFlipper = null;
    target.swipeHintView = null;
  }
}
