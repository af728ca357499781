package flipboard.gui.section;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;

import flipboard.service.FlipboardManager;
import flipboard.toolbox.CommonUtils;

import java.util.ArrayList;

/**
 * Reads contact emails in batches on a background thread.
 */
final class UserListFragment$8 implements Runnable {
	final UserListFragment fragment;

	UserListFragment$8(UserListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		// Query the Cursor of all contacts
		int maxItems = FlipboardManager.instance.getConfigSetting().MaxNumberEmailsPerLookupRequest;
		ArrayList<String> emails = new ArrayList<>();
		if (fragment.contentResolver == null) {
			// Needs the fragment to still be attached, or getActivity returns null.
			Activity activity = fragment.getActivity();
			if (activity == null) {
				return;
			}
			fragment.contentResolver = activity.getContentResolver();
		}
		if (fragment.contactsCursor == null) {
			fragment.contactsCursor = fragment.contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		}
		String id;
		String email;
		String email_selection;

		// Two cursors are used: contactsCursor walks all contacts and is kept between runs,
		// a second cursor reads the e-mail addresses of each contact.
		while (emails.size() < maxItems && fragment.hasMore) {
			// A closed cursor or running out of contacts ends paging for good.
			if (!fragment.contactsCursor.isClosed() && fragment.contactsCursor.moveToNext()) {
				// get the contact's information
				id = fragment.contactsCursor.getString(
						fragment.contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));

				// get the user's email address
				email_selection = ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?";
				// Queries each contact's emails by contact id; the inner cursor is closed after
				// every contact.
				Cursor ce = fragment.contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, email_selection, new String[] {id}, null);

				while (ce.moveToNext()) {
					email = ce.getString(ce.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
					// Blank addresses are skipped; duplicates are kept.
					if (!CommonUtils.isBlank(email)) {
						emails.add(email);
					}
				}
				ce.close();
			} else {
				// time to stop
				fragment.hasMore = false;
			}
		}
		// Posted even when empty so the request completes and loading is cleared.
		FlipboardManager.instance.postToMainThread(new UserListFragment$8$1(this, emails));
	}
}
