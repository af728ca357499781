/*
 * Rx action that takes each click event from an RxBinding stream, casts it to ViewClickEvent and
 * passes the clicked view to the activity's ssoLogin.
 */
package flipboard.activities;

import rx.functions.Action1;

final class CreateAccountActivityClosure21 implements Action1 {
   final CreateAccountActivity activity;

   CreateAccountActivityClosure21(CreateAccountActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void call(Object item) {
      com.jakewharton.rxbinding.view.ViewEvent clickEvent = (com.jakewharton.rxbinding.view.ViewClickEvent)item;
      this.activity.ssoLogin(clickEvent.view());
   }
}
