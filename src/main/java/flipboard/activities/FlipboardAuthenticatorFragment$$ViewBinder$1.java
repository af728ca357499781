/*
 * Click handler for the QR-scan view that forwards each click to the fragment's onClickScanQrCode;
 * its Butter Knife base class ignores clicks that come in quick succession.
 */
package flipboard.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class FlipboardAuthenticatorFragment$$ViewBinder$1 extends DebouncingOnClickListener {
   final FlipboardAuthenticatorFragment$$ViewBinder binder;
   final FlipboardAuthenticatorFragment fragment;

   FlipboardAuthenticatorFragment$$ViewBinder$1(FlipboardAuthenticatorFragment$$ViewBinder binder, FlipboardAuthenticatorFragment fragment) {
      super();
      this.binder = binder;
      this.fragment = fragment;
   }

   @Override
   public final void doClick(View view) {
      this.fragment.onClickScanQrCode();
   }
}
