/*
 * Shows the current user's muted authors and muted sources in a settings list, and writes the
 * user's edits back when the screen pauses. onCreate builds the list around a MutedItemsAdapter
 * and keeps a copy of the user's state. onPause walks the adapter's muted authors, muted sources
 * and cover-stories authors, sends only the differences to User, and then sets RESULT_OK.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.model.UserState;
import flipboard.service.User;
import flipboard.service.RemoveMutedDomainsTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MuteActivity extends FlipboardActivity {
	User user;
	UserState.State state;
	MutedItemsAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is already finishing, all setup is skipped, so user, state and adapter
		// stay unset.
		if (!isFinishing()) {
			user = manager.currentUser;
			state = user.getUserStateCopy().state;
			adapter = new MutedItemsAdapter(this);

			setContentView(R.layout.settings_screen);
			getToolbar().setTitle(getText(R.string.settings_muted_authors_title));
			ListView listView = ((ListView) findViewById(R.id.settings_listview));
			// The empty view is added to settings_root by hand because ListView.setEmptyView only
			// toggles its visibility and does not place it in the layout.
			View emptyView = View.inflate(this, R.layout.mute_list_empty, null);
			((ViewGroup) findViewById(R.id.settings_root)).addView(emptyView);
			listView.setEmptyView(emptyView);
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (adapter.mutedAuthors != null) {
			List<UserState.MutedAuthor> added = null;
			List<UserState.MutedAuthor> removed = null;
			// Only items flagged changed are sent, and the flag is cleared so a later pause does
			// not resend them. For example, a checked and changed A goes to added, an unchecked
			// and changed B goes to removed, and an unchanged C is skipped.
			for (MutedAuthorItem item: adapter.mutedAuthors) {
				if (item.changed) {
					item.changed = false;
					if (item.checked) {
						// The lists are created on first use, so addMutedAuthors and
						// removeMutedAuthors are called only when there is something to send.
						if (added == null) {
							added = new ArrayList<UserState.MutedAuthor>();
						}
						added.add(item.author);
					} else {
						if (removed == null) {
							removed = new ArrayList<UserState.MutedAuthor>();
						}
						removed.add(item.author);
					}
				}
			}
			if (added != null) {
				adapter.activity.user.addMutedAuthors(added, null);
			}
			if (removed != null) {
				adapter.activity.user.removeMutedAuthors(removed, null);
			}
		}

		// Unchecked sources are collected during the loop and removed from mutedSources only
		// afterwards, because removing them inside the for-each loop would break the iteration.
		List<MutedSourceItem> removedSources = new LinkedList();
		List<String> removedDomains = new LinkedList();
		for (MutedSourceItem item : adapter.mutedSources) {
			if (!item.checked) {
				removedSources.add(item);
				removedDomains.add(item.sourceDomain);
			}
		}
		if (!removedSources.isEmpty()) {
			adapter.mutedSources.removeAll(removedSources);
			User activityUser = adapter.activity.user;
			activityUser.trySyncUserState(new RemoveMutedDomainsTask(activityUser, removedDomains));
		}

		if (adapter.coverStoriesAuthors != null) {
			List<UserState.MutedAuthor> added = null;
			List<UserState.MutedAuthor> removed = null;
			// This is the same diff as for muted authors, but it is sent with the
			// auth/flipboard/coverstories argument instead of null.
			for (MutedAuthorItem item: adapter.coverStoriesAuthors) {
				if (item.changed) {
					item.changed = false;
					if (item.checked) {
						if (added == null) {
							added = new ArrayList<UserState.MutedAuthor>();
						}
						added.add(item.author);
					} else {
						if (removed == null) {
							removed = new ArrayList<UserState.MutedAuthor>();
						}
						removed.add(item.author);
					}
				}
			}
			if (added != null) {
				adapter.activity.user.addMutedAuthors(added, "auth/flipboard/coverstories");
			}
			if (removed != null) {
				adapter.activity.user.removeMutedAuthors(removed, "auth/flipboard/coverstories");
			}
		}

		adapter.activity.setResult(RESULT_OK);
	}

	@Override
	public final String getScreenName() {
		return "mute";
	}
}
