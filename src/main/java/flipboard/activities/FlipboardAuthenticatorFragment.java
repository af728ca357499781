/*
 * Authorizes a token from a URI with scheme flipboard, host authorize and a token query parameter.
 * The URI comes either as a fragment argument, handled once when the view is created, or as the
 * contents of a QR code read by an external scanner and returned through onActivityResult.
 * handleAuthorizationUri checks the URI and connectivity, then sends the token on an IO thread and
 * shows the result as an alert on the main thread.
 */
package flipboard.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;


import flipboard.app.R;
import flipboard.gui.dialog.AlertBuilder;
import flipboard.io.NetworkManager;
import flipboard.service.ApiService;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.CommonUtils;

import java.util.Collection;

public class FlipboardAuthenticatorFragment extends BaseFragment {
   /**
    * URI still to be handled; set to null once it has been submitted.
    */
   private Uri tokenUri;

   public static FlipboardAuthenticatorFragment newInstance(Uri tokenUri) {
      FlipboardAuthenticatorFragment fragment = new FlipboardAuthenticatorFragment();
      Bundle arguments = new Bundle();
      arguments.putParcelable("extra_token_uri", tokenUri);
      fragment.setArguments(arguments);
      return fragment;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // getArguments must not be null here, which holds for instances made by newInstance.
      this.tokenUri = (Uri)this.getArguments().get("extra_token_uri");
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.flipboard_authenticator, container, false);
      ButterKnife.bind(this, view);
      if (this.tokenUri != null) {
         FlipboardAuthenticatorFragment.handleAuthorizationUri(this.getActivity(), this.tokenUri);
         this.tokenUri = null;
         // Clearing the arguments as well keeps onCreate from reading the URI back when the
         // fragment is recreated, so the token is not submitted twice.
         this.getArguments().clear();
      }

      return view;
   }

   @OnClick({2131886595})
   public void onClickScanQrCode() {
      // The integrator builds the scan intent from the formats and starts it with its request code
      // (49374), which parseActivityResult in onActivityResult looks for. If no scanner app handles
      // it, a dialog offers to install one instead.
      com.google.zxing.integration.android.IntentIntegrator integrator = new com.google.zxing.integration.android.IntentIntegrator(this.getActivity());
      Collection<String> formats = com.google.zxing.integration.android.IntentIntegrator.ALL_CODE_TYPES;
      integrator.initiateScan(formats);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent intent) {
      super.onActivityResult(requestCode, resultCode, intent);
      // parseActivityResult returns null when requestCode is not the scanner's, so other results
      // are ignored; missing or blank contents, as from a cancelled scan, are skipped too.
      com.google.zxing.integration.android.IntentResult result = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
      if (result != null) {
         if (!CommonUtils.isBlank(result.getContents())) {
            FlipboardAuthenticatorFragment.handleAuthorizationUri(this.getActivity(), Uri.parse(result.getContents()));
            this.tokenUri = null;
         }

      }
   }

   /**
    * A URI with another scheme or host gets the invalid-code alert, and with no network the
    * offline alert appears without any request. Otherwise the token, or null if the parameter is
    * absent, goes to authorizeToken on the IO scheduler; FlipboardAuthenticatorFragment$2 turns an
    * error into a default result and FlipboardAuthenticatorFragment$1 shows the alert.
    */
   private static void handleAuthorizationUri(final Context context, Uri tokenUri) {
      if ("flipboard".equals(tokenUri.getScheme()) && "authorize".equals(tokenUri.getHost())) {
         if (!NetworkManager.instance.isOnline()) {
            (new AlertBuilder(context)).setTitle(R.string.scan_code_failed_title).setMessage(R.string.fl_account_login_failed_offline_message).setPositiveButton(R.string.ok_button, null).show();
         } else {
            String token = tokenUri.getQueryParameter("token");
            ApiService.getClient().authorizeToken(token).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).onErrorReturn(new FlipboardAuthenticatorFragment$2()).subscribe(new FlipboardAuthenticatorFragment$1(context));
         }
      } else {
         (new AlertBuilder(context)).setTitle(R.string.scan_code_invalid_title).setMessage(R.string.scan_code_invalid_message).setPositiveButton(R.string.ok_button, null).show();
      }

   }

   /**
    * True in debug builds or when the config setting enables authorization code capture.
    */
   public static boolean isAuthorizationCodeCaptureEnabled() {
      return FlipboardManager.instance.isDebug || FlipboardManager.instance.getConfigSetting().EnableAuthorizationCodeCapture;
   }
}
