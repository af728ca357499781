/*
 * Tablet search screen run as a drawer around an FLSearchView. It starts or fills in a search from
 * the launching intent and from later intents delivered to the same instance, and it closes with a
 * slide-out animation. The search view's state travels across recreation in the saved-state
 * bundle.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.FLSearchView;

public class SearchTabletActivity extends ContentDrawerActivity {
	protected FLSearchView searchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_tablet);
		searchView = (FLSearchView) findViewById(R.id.search_view);
		restoreDrawerState(savedInstanceState);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected final void onBackPressedDone() {
		overridePendingTransition(R.anim.stack_push, R.anim.slide_out_to_end);
	}

	@Override
	public void onBackPressed() {
		// Back first lets the search view reset, and the drawer closes only when resetSearch
		// returns false.
		if (!searchView.resetSearch()) {
			finishDrawer();
		}
	}

	public void onClickOutside(View v) {
		finishDrawer();
	}

	@Override
	public final void finishDrawer() {
		finish();
		// The slide-out is set right after finish so that it replaces the default closing
		// animation.
		overridePendingTransition(R.anim.stack_push, R.anim.slide_out_to_end);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		searchView.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		searchView.restoreState(savedInstanceState);
	}

	private void handleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Acts only when search_requested is true. A search_term goes straight to that query;
			// without one, the search is just opened.
			if (extras.getBoolean("search_requested")) {
				String searchTerm = extras.getString("search_term");
				if (searchTerm != null) {
					// there is a search term that we will go straight to
					searchView.setSearchQuery(searchTerm);
				} else {
					searchView.openSearch();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		searchView.detachListeners();
	}

	@Override
	public final String getScreenName() {
		return "search_tablet";
	}
}
