/*
 * Listener for the email-confirmed alert. On dismiss, it submits one usage event with action exit,
 * category alert and type "email_confirmed"; button clicks keep the adapter's default handling.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.toolbox.usage.UsageEvent;

final class FlipboardActivityClosure20 extends DialogListenerAdapter {
    final FlipboardActivity activity;

    FlipboardActivityClosure20(FlipboardActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogFragment fragment) {
        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert);
        event.set("type", "email_confirmed");
        event.submit();
    }
}
