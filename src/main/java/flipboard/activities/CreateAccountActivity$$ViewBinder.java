/*
 * Attaches the create-account screen's views and listeners to the activity. bind looks up each
 * required view in the source, casts it into the target's field, and adds a listener: a debounced
 * click listener on the create button and a focus listener on each of the three edit fields.
 * unbind clears the five fields but leaves the listeners on the views. bind has to run before the
 * activity reads any of these fields.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;
import flipboard.gui.FLEditText;

public class CreateAccountActivity$$ViewBinder<T extends CreateAccountActivity> implements ViewBinder<T> {
    @Override public void bind(final Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the layout has no view with this id, and the description
        // string names the field and method in that error.
        view = finder.findRequiredView(source, R.id.create_button, "field 'createButton' and method 'onButtonClicked'");
        target.createButton = finder.castView(view, R.id.create_button, "field 'createButton'");
        // The debouncing listener drops quick repeat clicks, so a double tap does not call
        // onButtonClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onButtonClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.create_account_edit_password, "field 'editPassword' and method 'editTextFocusChanged'");
        target.editPassword = finder.castView(view, R.id.create_account_edit_password, "field 'editPassword'");
        ((View) view).setOnFocusChangeListener(
          new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(
              View p0,
              boolean p1
            ) {
              // castParam casts the focused View to FLEditText, with an error naming both methods'
              // first argument if it is not one. All three fields share editTextFocusChanged,
              // which tells them apart by id.
              target.editTextFocusChanged(finder.<FLEditText>castParam(p0, "onFocusChange", 0, "editTextFocusChanged", 0), p1);
            }
          });
        view = finder.findRequiredView(source, R.id.create_account_edit_email, "field 'editEmail' and method 'editTextFocusChanged'");
        target.editEmail = finder.castView(view, R.id.create_account_edit_email, "field 'editEmail'");
        ((View) view).setOnFocusChangeListener(
          new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(
              View p0,
              boolean p1
            ) {
              target.editTextFocusChanged(finder.<FLEditText>castParam(p0, "onFocusChange", 0, "editTextFocusChanged", 0), p1);
            }
          });
        view = finder.findRequiredView(source, R.id.create_account_edit_fullname, "field 'editFullname' and method 'editTextFocusChanged'");
        target.editFullname = finder.castView(view, R.id.create_account_edit_fullname, "field 'editFullname'");
        ((View) view).setOnFocusChangeListener(
          new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(
              View p0,
              boolean p1
            ) {
              target.editTextFocusChanged(finder.<FLEditText>castParam(p0, "onFocusChange", 0, "editTextFocusChanged", 0), p1);
            }
          });
        // Only the field is set here; onCreate adds the sign-in link's click listener itself.
        view = finder.findRequiredView(source, R.id.create_account_login_link, "field 'signInView'");
        target.signInView = finder.castView(view, R.id.create_account_login_link, "field 'signInView'");
    }

    /**
     * Only the field references are nulled; listeners added in bind stay on their views.
     */
    @Override public void unbind(T target) {
        target.createButton = null;
        target.editPassword = null;
        target.editEmail = null;
        target.editFullname = null;
        target.signInView = null;
    }
}
