package flipboard.activities;

import rx.functions.Action1;

final class CreateAccountActivityClosure21 implements Action1 {
   final CreateAccountActivity activity;

   CreateAccountActivityClosure21(CreateAccountActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void call(Object item) {
      com.b.a.b.d clickEvent = (com.b.a.b.b_2)item;
      this.activity.ssoLogin(clickEvent.a);
   }
}
