/*
 * Subscriber for a Google sign-in setup stream. Each emitted item shows a connecting message
 * dialog tagged "connecting_google" and reconnects the stored sign-in client. An error clears
 * signingIn and shows a failure toast with the aborted message.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.ProgressToast;
import flipboard.service.ActivityDialogs;
import flipboard.toolbox.rx.SimpleSubscriber;

final class CreateAccountActivityClosure4 extends SimpleSubscriber {
   final CreateAccountActivity activity;

   CreateAccountActivityClosure4(CreateAccountActivity activity) {
      super();
      this.activity = activity;
   }

   @Override
   public final void onError(Throwable error) {
      this.activity.signingIn = false;
      ProgressToast.showFailure(this.activity, this.activity.getResources().getString(R.string.google_sign_in_error_aborted));
   }

   @Override
   public final void onNext(Object item) {
      ActivityDialogs.showMessageDialog(this.activity, this.activity.getResources().getString(R.string.google_sign_in_progress_connecting), "connecting_google");
      // googleSignInClient must already be set, as CreateAccountActivityClosure3 does, because it
      // is dereferenced here without a check.
      this.activity.googleSignInClient.reconnect();
   }
}
