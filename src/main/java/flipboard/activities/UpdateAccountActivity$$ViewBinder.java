/*
 * Connects an UpdateAccountActivity to its inflated views. bind looks up each view by id, casts it
 * to the matching field's type and stores it on the target. It also attaches debounced click
 * listeners that forward to the activity's onTogglePrivate and onSaveClicked methods. unbind
 * clears the stored fields again.
 */
package flipboard.activities;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;
import flipboard.gui.FLEditText;

public class UpdateAccountActivity$$ViewBinder<T extends UpdateAccountActivity> implements ViewBinder<T> {
  /**
   * Each findRequiredView call carries a description naming the field or method, which ButterKnife
   * puts in its error when the id is absent from the layout.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.update_account_name_edittext, "field 'nameEditText'");
    target.nameEditText = finder.castView(view, R.id.update_account_name_edittext, "field 'nameEditText'");
    view = finder.findRequiredView(source, R.id.update_account_edit_username, "field 'usernameEditText'");
    target.usernameEditText = finder.castView(view, R.id.update_account_edit_username, "field 'usernameEditText'");
    view = finder.findRequiredView(source, R.id.update_account_edit_bio, "field 'bioEditText'");
    target.bioEditText = finder.castView(view, R.id.update_account_edit_bio, "field 'bioEditText'");
    // The private switch is both stored as a field and given a click listener, so the description
    // names both.
    view = finder.findRequiredView(source, R.id.update_account_toggle_private, "field 'privateToggleSwitch' and method 'onTogglePrivate'");
    target.privateToggleSwitch = finder.castView(view, R.id.update_account_toggle_private, "field 'privateToggleSwitch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTogglePrivate(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.update_button, "field 'actionBarButton' and method 'onSaveClicked'");
    target.actionBarButton = finder.castView(view, R.id.update_button, "field 'actionBarButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
    // The container gets a listener but no field, so clicks on the whole row and on the switch
    // reach the same handler.
    view = finder.findRequiredView(source, R.id.update_account_toggle_private_container, "method 'onTogglePrivate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTogglePrivate(p0);
      }
    });
  }

  /**
   * Only the five fields are nulled; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.nameEditText = null;
    target.usernameEditText = null;
    target.bioEditText = null;
    target.privateToggleSwitch = null;
    target.actionBarButton = null;
  }
}
