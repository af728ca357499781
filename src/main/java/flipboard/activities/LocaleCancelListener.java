/*
 * Cancelling the custom locale entry reopens the fragment's locale chooser so another choice can
 * be made.
 */
package flipboard.activities;

import android.content.DialogInterface;

final class LocaleCancelListener implements DialogInterface.OnClickListener {
    final LocaleChoiceListener choiceListener;

    LocaleCancelListener(LocaleChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.choiceListener.fragment.showLocaleDialog();
    }
}
