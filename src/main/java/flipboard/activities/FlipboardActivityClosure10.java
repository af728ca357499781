/*
 * Listener for the data-use dialog. Accepting clears the in-memory flag, refreshes the network
 * manager, stores the opt-out when the checkbox is ticked and refreshes user state; the neutral
 * button or cancelling finishes the activity.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;

import flipboard.app.R;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;

final class FlipboardActivityClosure10 extends DialogListenerAdapter {
    final FlipboardActivity activity;

    FlipboardActivityClosure10(FlipboardActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onPositiveClick(DialogFragment fragment) {
        // Cleared on every accept, so the dialog is not requested again in this process even when
        // the checkbox is left clear.
        FlipboardManager.instance.shouldShowDataUseDialog = false;
        NetworkManager.instance.refresh();
        boolean checked = ((CheckBox) fragment.getDialog().findViewById(R.id.data_use_checkbox)).isChecked();
        if (checked) {
            // Only a ticked checkbox writes the preference, so only then does the choice outlast
            // the process; apply writes asynchronously.
            FlipboardManager.instance.preferences.edit().putBoolean("should_show_data_use_dialog", false).apply();
            FlipboardManager.instance.shouldShowDataUseDialog = false;
        }
        activity.refreshUserState();
    }

    @Override
    public final void onNeutralClick(DialogFragment fragment) {
        activity.finish();
    }

    @Override
    public final void onCancel(DialogFragment fragment) {
        activity.finish();
    }
}
