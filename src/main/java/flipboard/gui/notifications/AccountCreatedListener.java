/*
 * Rebuilds the notifications screen once a Flipboard account is created. NotificationsFragment
 * registers it as an observer on FlipboardManager; it ignores every other sections-and-account
 * message, and on the main thread swaps the fragment's container content for a freshly built view.
 */
package flipboard.gui.notifications;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import flipboard.service.FlipboardManager;
import flipboard.toolbox.Observer;

final class AccountCreatedListener implements Observer {
    final NotificationsFragment fragment;

    AccountCreatedListener(NotificationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onNotify(Object sender, Object arg, Object extra) {
        FlipboardManager.SectionsAndAccountMessage message = (FlipboardManager.SectionsAndAccountMessage) arg;
        if (message == FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    FragmentActivity activity = fragment.getActivity();
                    // The fragment may be detached by the time the posted task runs, and without
                    // an activity there is no inflater to build from.
                    if (activity == null) {
                        return;
                    }
                    View view = fragment.createContentView(LayoutInflater.from(activity), fragment.containerLayout);
                    fragment.containerLayout.removeAllViews();
                    fragment.containerLayout.addView(view);
                }
            });
        }
    }
}
