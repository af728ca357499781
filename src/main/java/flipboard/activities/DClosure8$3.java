package flipboard.activities;

import android.support.v4.app.DialogFragment;

final class DClosure8$3 implements Runnable {
    final DClosure8 handler;

    DClosure8$3(DClosure8 handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        DialogFragment fragment = (DialogFragment) this.handler.fragment.getFragmentManager().findFragmentByTag("uploading");
        if (fragment != null) {
            fragment.dismiss();
        }
    }
}
