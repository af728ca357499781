/*
 * Rx mapping function that casts each emitted item to a View and returns an Observable of that
 * view's click events from RxBinding.
 */
package flipboard.activities;

import android.view.View;

import rx.functions.Func1;

final class CreateAccountActivityClosure2 implements Func1 {
   final CreateAccountActivity activity;

   CreateAccountActivityClosure2(CreateAccountActivity activity) {
      this.activity = activity;
   }

   @Override
   public final Object call(Object item) {
      View view = (View)item;
      return com.jakewharton.rxbinding.view.RxView.clickEvents(view);
   }
}
