/*
 * Forwards every change to the watched text, once the edit has been applied, to the activity's
 * onUsernameTextChanged so the activity can react to each change.
 */
package flipboard.activities;

import android.text.Editable;

import flipboard.gui.SimpleTextWatcher;

final class UsernameTextWatcher extends SimpleTextWatcher {

    final UpdateAccountActivity activity;

    UsernameTextWatcher(UpdateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        activity.onUsernameTextChanged();
    }

}
