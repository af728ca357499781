/*
 * Receives the email submission result on the main thread. Only a 204 response counts as success:
 * it saves the address, closes the dialog and shows a check toast. Any other response shakes the
 * field and shows the server's message with a fail icon. Errors show a fail toast.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.rx.SimpleSubscriber;

import retrofit.Response;

final class EmailSubmitObserver extends SimpleSubscriber {
    final FLEditText editText;
    final String userInput;
    final EmailSubmitDialogListener dialogListener;

    EmailSubmitObserver(EmailSubmitDialogListener dialogListener, String userInput, FLEditText editText) {
        this.dialogListener = dialogListener;
        this.userInput = userInput;
        this.editText = editText;
    }

    @Override
    public final void onNext(Object result) {
        Response response = (Response) result;
        // Any other code, including other 2xx codes, counts as failure and leaves the dialog open
        // so the address can be corrected.
        if (response.code() != 204) {
            DisplayUtil.createShakeAnimator(this.editText).start();
            this.dialogListener.activity.getToast().showWithIcon(R.drawable.progress_fail, response.message());
            return;
        }
        // The address is saved only after the server accepts it.
        FlipboardManager.instance.preferences.edit().putString("pref_key_flua_link_email", this.userInput).apply();
        this.dialogListener.dialog.dismiss();
        this.dialogListener.activity.getToast().showWithIcon(R.drawable.progress_check, "success");
    }

    @Override
    public final void onError(Throwable e) {
        String message;
        // Error text containing "404" is reported as a wrong address and shakes the field. Any
        // other error shows its own message without shaking.
        if (e.getMessage() == null || !e.getMessage().contains("404")) {
            message = e.getMessage();
        } else {
            message = "Please ensure your email is correct";
            DisplayUtil.createShakeAnimator(this.editText).start();
        }
        this.dialogListener.activity.getToast().showWithIcon(R.drawable.progress_fail, message);
    }
}
