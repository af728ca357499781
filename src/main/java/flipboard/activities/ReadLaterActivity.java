/*
 * Lists read-later services, with the adapter handling item clicks, and reacts to activity results
 * for request codes 1 and 2. A successful result for code 1 leaves only the chosen read-later
 * service signed in, and closes this screen when the caller asked for that.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.service.Account;
import flipboard.service.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ReadLaterActivity is the screen that lets the user pick between
 * different "read later" service to use for the "read later" action.
 */

public class ReadLaterActivity extends FlipboardActivity {
	ReadLaterAdapter adapter;
	User user;
	boolean finishOnLogin;
	String pendingServiceId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!isFinishing()) {
			user = manager.currentUser;
			// Callers set this extra when they want the screen closed, with RESULT_OK, as soon as
			// a login succeeds.
			finishOnLogin = getIntent().getBooleanExtra("finishOnSuccessfulLogin", false);

			setContentView(R.layout.settings_screen);
			getToolbar().setTitle(getText(R.string.read_later));
			ListView listView = (ListView) findViewById(R.id.settings_listview);
			adapter = new ReadLaterAdapter(this);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(adapter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// A null pendingServiceId means no service was being chosen, so the result is
				// ignored.
				if (pendingServiceId != null) {
					// Sign out of every other read later service
					List<Account> otherAccounts = new ArrayList<>();
					for (Map.Entry entry : user.accountsByService.entrySet()) {
						Account account = (Account) entry.getValue();
						if (account.meta.isReadLaterService && !account.getService().equals(pendingServiceId)) {
							otherAccounts.add(account);
						}
					}
					// The accounts are gathered first and signed out afterwards, so the accounts
					// map is not being walked while the logouts run.
					for (Account account : otherAccounts) {
						manager.logoutService(account.getService());
					}
					pendingServiceId = null;
					adapter.notifyDataSetChanged();
					if (finishOnLogin) {
						setResult(RESULT_OK);
						finish();
					}
				}
			}
		} else if (requestCode == 2) {
			// Request code 2 only redraws the list from the adapter's data.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final String getScreenName() {
		return "read_later";
	}
}
