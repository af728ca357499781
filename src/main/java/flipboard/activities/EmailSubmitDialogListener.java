/*
 * Handles the email entry dialog. A positive click checks the text against an email pattern. A
 * match sends a message with this device's events URL to that address through a chat API client,
 * and a mismatch shakes the field. The neutral button closes the dialog, and any dismissal hides
 * the keyboard.
 */
package flipboard.activities;

import com.squareup.okhttp.OkHttpClient;

import flipboard.gui.FLEditText;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.gui.dialog.EditTextDialog;
import flipboard.io.NetworkManager;
import flipboard.json.JsonConverterFactory;
import flipboard.service.FlipboardManager;
import flipboard.service.HipChatClient;
import flipboard.service.HipChatClientClosure;
import flipboard.service.HipChatMessage;
import flipboard.toolbox.DisplayUtil;

import java.util.regex.Pattern;

import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

final class EmailSubmitDialogListener extends DialogListenerAdapter {
    final EditTextDialog dialog;
    final FlipboardActivity activity;

    EmailSubmitDialogListener(EditTextDialog dialog, FlipboardActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onPositiveClick(android.support.v4.app.DialogFragment fragment) {
        FLEditText editText = this.dialog.editText;
        // If the dialog has no field, the click is ignored.
        if (editText != null) {
            String userInput = editText.getText().toString();
            if (Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE).matcher(userInput).matches()) {
                String eventsUrl = "http://events-host.example:3000/events/" + FlipboardManager.instance.udid + "-android";
                HipChatMessage message = new HipChatMessage(eventsUrl);
                // The shared client is cloned so the added interceptor applies only to this
                // request.
                OkHttpClient client = NetworkManager.instance.client.clone();
                client.networkInterceptors().add(new HipChatClientClosure());
                // The call is only built here. EmailCallExecutor runs it on the io scheduler, and
                // EmailSubmitObserver gets the result on the main thread.
                rx.Observable.just(new Retrofit.Builder().client(client).addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .baseUrl("https://api.hipchat.com/").callbackExecutor(FlipboardManager.backgroundExecutor)
                        .addConverterFactory(new JsonConverterFactory()).build().create(HipChatClient.HipChatNetwork.class)
                        .messageUser(userInput, message)).subscribeOn(rx.schedulers.Schedulers.io()).map(new EmailCallExecutor(this)).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new EmailSubmitObserver(this, userInput, editText));
            } else {
                DisplayUtil.createShakeAnimator(editText).start();
            }
        }
    }

    @Override
    public final void onNeutralClick(android.support.v4.app.DialogFragment fragment) {
        this.dialog.dismiss();
    }

    @Override
    public final void onDismiss(android.support.v4.app.DialogFragment fragment) {
        DisplayUtil.hideKeyboard(this.activity);
    }
}
