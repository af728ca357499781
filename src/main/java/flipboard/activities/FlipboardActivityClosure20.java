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
    public final void onDismiss(DialogFragment qVar) {
        UsageEvent create = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert);
        create.set("type", "email_confirmed");
        create.submit();
    }
}
