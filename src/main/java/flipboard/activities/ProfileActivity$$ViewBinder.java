/*
 * Fills ProfileActivity's toolbar and fragmentContainer fields from the layout, and clears both on
 * unbind so the activity no longer holds the views. findRequiredView fails when either id is
 * absent.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;

public class ProfileActivity$$ViewBinder<T extends ProfileActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    // castView gives the found view the FLToolbar type that the field needs.
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.fragment_container, "field 'fragmentContainer'");
    target.fragmentContainer = view;
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.fragmentContainer = null;
  }
}
