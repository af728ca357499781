/*
 * Butter Knife binding for the authenticator fragment: bind finds the required scan QR code view,
 * failing if the layout lacks it, and attaches the click handler; unbind releases nothing.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class FlipboardAuthenticatorFragment$$ViewBinder<T extends FlipboardAuthenticatorFragment> implements ButterKnife.ViewBinder<T> {
   @Override
   public void bind(ButterKnife.Finder finder, T target, Object source) {
      View view = (View)finder.findRequiredView(source, R.id.flipboard_authenticator_scan_qr_code, "method \'onClickScanQrCode\'");
      view.setOnClickListener(new FlipboardAuthenticatorFragment$$ViewBinder$1(this, target));
   }

   @Override
   public void unbind(T target) {
   }
}
