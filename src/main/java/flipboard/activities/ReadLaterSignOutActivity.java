/*
 * Shows one read-later account using the name, username and id passed in the intent, and signs it
 * out after the user confirms in a dialog. The caller learns of a sign-out through result code 10.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.dialog.AlertBuilder;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;

public class ReadLaterSignOutActivity extends FlipboardActivity {
	String accountId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Without extras there is no account to show, so the screen closes at once.
		if (extras == null) {
			finish();
			return;
		}
		setContentView(R.layout.read_later_sign_out);
		getToolbar().setTitle(extras.getString("account_name"));
		((FLLabelTextView)findViewById(R.id.read_later_username)).setText(extras.getString("account_username"));
		accountId = extras.getString("account_id");
	}

	public void signOut(View button) {
		// String.valueOf turns a null accountId into the text "null" instead of throwing. The
		// service's name fills both the title format and the message format.
		String serviceName = FlipboardManager.instance.getConfigService(String.valueOf(accountId)).getName();
		AlertBuilder builder = new AlertBuilder(this)
			.setTitle(Format.format(getString(R.string.confirm_sign_out_title_format), serviceName))
			.setMessage(Format.format(getString(R.string.confirm_sign_out_msg_format), serviceName));

		builder.setPositiveButton(R.string.sign_out, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dismissDialogSafely(dialogInterface);
				manager.logoutService(accountId);
				// Result code 10 tells the caller that the account was signed out. The cancel
				// button only dismisses the dialog and leaves the result untouched.
				setResult(10);
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dismissDialogSafely(dialogInterface);
			}
		});
		showBuiltDialog(builder);
	}

	@Override
	public final String getScreenName() {
		return "read_later_sign_out";
	}
}
