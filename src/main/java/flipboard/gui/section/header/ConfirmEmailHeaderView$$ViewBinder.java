/*
 * Wires the confirm-email header's views and its button click for a ButterKnife binding. bind
 * looks up each required view by resource id in the source, casts it into the matching field on
 * the target, and attaches a click listener to the confirm button that calls the target's
 * confirmEmail. unbind clears the same four view fields.
 */
package flipboard.gui.section.header;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

public class ConfirmEmailHeaderView$$ViewBinder<T extends ConfirmEmailHeaderView> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.confirm_email_title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.confirm_email_title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.confirm_email_message, "field 'messageTextView'");
    target.messageTextView = finder.castView(view, R.id.confirm_email_message, "field 'messageTextView'");
    view = finder.findRequiredView(source, R.id.confirm_email_user_email, "field 'emailEditTextView'");
    target.emailEditTextView = finder.castView(view, R.id.confirm_email_user_email, "field 'emailEditTextView'");
    // The description string names both the field and the click method, so a missing button is
    // reported against both.
    view = finder.findRequiredView(source, R.id.confirm_email_confirm_button, "field 'confirmButtonView' and method 'confirmEmail'");
    target.confirmButtonView = finder.castView(view, R.id.confirm_email_confirm_button, "field 'confirmButtonView'");
    // ButterKnife's debouncing listener drops a click that comes while an earlier one is still
    // being handled, so a quick double tap does not call confirmEmail twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.confirmEmail();
      }
    });
  }

  @Override public void unbind(T target) {
    target.titleTextView = null;
    target.messageTextView = null;
    target.emailEditTextView = null;
    target.confirmButtonView = null;
  }
}
