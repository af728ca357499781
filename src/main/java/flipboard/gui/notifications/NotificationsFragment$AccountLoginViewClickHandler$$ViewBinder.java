/*
 * Butter Knife binder that wires the create-account and login buttons of the anonymous profile
 * layout to an AccountLoginViewClickHandler.
 */
package flipboard.gui.notifications;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class NotificationsFragment$AccountLoginViewClickHandler$$ViewBinder<T extends flipboard.gui.notifications.NotificationsFragment.AccountLoginViewClickHandler> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, flipboard.app.R.id.create_button, "method 'onClickCreateAccount'");
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap does
    // not start the flow twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onClickCreateAccount();
      }
    });
    view = finder.findRequiredView(source, flipboard.app.R.id.login_button, "method 'onClickLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onClickLogin();
      }
    });
  }

  /**
   * There is nothing to clear, because the handler keeps no view references, only the listeners
   * set on the buttons.
   */
  @Override public void unbind(T target) {
  }
}
