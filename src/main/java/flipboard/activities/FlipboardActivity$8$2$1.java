package flipboard.activities;

import android.content.DialogInterface;

import flipboard.app.R;

final class FlipboardActivity$8$2$1 implements Runnable {
    final FlipboardActivityClosure8x2 parent;

    FlipboardActivity$8$2$1(FlipboardActivityClosure8x2 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        FlipboardActivity dangerousAction = parent.parent.activity;
        if (dangerousAction.resumed) {
            dangerousAction.dismissDialogSafely((DialogInterface) parent.dialog);
            dangerousAction.getToast().showWithIcon(R.drawable.progress_check, "Dump successful, use adb pull to get it");
        }
    }
}
