/*
 * Butter Knife binder that fills NotificationsFragment's @Bind fields from an inflated
 * notifications layout and clears them again on unbind. Each lookup is required, so a layout
 * missing one of these ids fails at bind time instead of leaving a field null.
 */
package flipboard.gui.notifications;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class NotificationsFragment$$ViewBinder<T extends flipboard.gui.notifications.NotificationsFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, flipboard.app.R.id.notifications_list, "field 'listView'");
    target.listView = finder.castView(view, flipboard.app.R.id.notifications_list, "field 'listView'");
    view = finder.findRequiredView(source, flipboard.app.R.id.empty_state_text, "field 'emptyStateText'");
    target.emptyStateText = finder.castView(view, flipboard.app.R.id.empty_state_text, "field 'emptyStateText'");
    view = finder.findRequiredView(source, flipboard.app.R.id.swipe_container, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, flipboard.app.R.id.swipe_container, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, flipboard.app.R.id.notification_banner_layout, "field 'notificationBannerLayout'");
    // The banner fields are declared as plain View, so no cast is needed.
    target.notificationBannerLayout = view;
    view = finder.findRequiredView(source, flipboard.app.R.id.notification_banner_close, "field 'notificationBannerCloseIcon'");
    target.notificationBannerCloseIcon = view;
  }

  /**
   * Clears every bound reference so the fragment keeps no views from the hierarchy it was bound
   * to.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.emptyStateText = null;
    target.swipeRefreshLayout = null;
    target.notificationBannerLayout = null;
    target.notificationBannerCloseIcon = null;
  }
}
