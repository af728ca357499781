/*
 * Completes a successful post on the main thread. It saves the chosen account's service as the
 * compose default, submits one usage event and, if the activity is still there, shows a success
 * toast and closes the activity.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.CommonEventData;
import flipboard.toolbox.usage.UsageEvent.EventAction;
import flipboard.toolbox.usage.UsageEvent.EventCategory;
import flipboard.usage.ActionQueue;

final class ComposeFragmentClosure8$1 implements Runnable {
    final ComposeFragmentClosure8 handler;

    ComposeFragmentClosure8$1(ComposeFragmentClosure8 handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        // selectedAccount must not be null here, since its service is read directly.
        FlipboardManager.instance.preferences.edit().putString("pref_compose_account_id", this.handler.fragment.selectedAccount.userService.service).apply();
        // Picks the event. It is an item share when the reference URL matches an item in the
        // section. Otherwise it is a section share when the reference type is "section" and a
        // section exists, and a social compose event in every other case. Each event carries
        // nav_from.
        FeedItem item = this.handler.fragment.section != null ? this.handler.fragment.section.findItem(this.handler.fragment.referenceUrl) : null;
        if (item != null) {
            UsageEvent event = ActionQueue.createItemEvent(EventCategory.item, EventAction.share, this.handler.fragment.section, item, this.handler.fragment.serviceName);
            event.set(CommonEventData.nav_from, this.handler.fragment.navFrom);
            event.submit();
        } else if ("section".equals(this.handler.fragment.referenceType) && this.handler.fragment.section != null) {
            UsageEvent event = ActionQueue.createUrlEvent(EventCategory.section, EventAction.share, this.handler.fragment.section, this.handler.fragment.linkUrl, this.handler.fragment.serviceName);
            event.set(CommonEventData.nav_from, this.handler.fragment.navFrom);
            event.submit();
        } else {
            UsageEvent event = ActionQueue.createUrlEvent(EventCategory.social, EventAction.compose, this.handler.fragment.section, this.handler.fragment.linkUrl, this.handler.fragment.serviceName);
            event.set(CommonEventData.nav_from, this.handler.fragment.navFrom);
            event.submit();
        }
        FlipboardActivity activity = this.handler.getActivity();
        if (activity != null) {
            // The "uploading" dialog is dismissed only while the activity is resumed. The toast
            // and finish() still run whenever the activity exists.
            if (activity.resumed) {
                DialogFragment fragment = (DialogFragment) this.handler.fragment.getFragmentManager().findFragmentByTag("uploading");
                if (fragment != null) {
                    fragment.dismiss();
                }
            }
            activity.getToast().showWithIcon(R.drawable.progress_check, activity.getString(R.string.fl_account_progress_stop_success));
            activity.finish();
        }
    }
}
