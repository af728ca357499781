/*
 * Binds a MagazinePreferencesActivity to its layout. bind finds the toolbar and the save button by
 * required id lookup, casts each into the target's field, and sends debounced save-button clicks
 * to onSaveClick. unbind sets both fields to null.
 */
package flipboard.activities;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;

public class MagazinePreferencesActivity$$ViewBinder<T extends MagazinePreferencesActivity> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    // The same view gets the click listener, so a missing save button fails binding for both the
    // field and the handler.
    view = finder.findRequiredView(source, R.id.save_button, "field 'saveButton' and method 'onSaveClick'");
    target.saveButton = finder.castView(view, R.id.save_button, "field 'saveButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onSaveClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.saveButton = null;
  }
}
