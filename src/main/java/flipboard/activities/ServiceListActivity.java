/*
 * Hosts a ServiceListFragment built from three intent extras: the account id, the page key and the
 * title.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.personal.ServiceListFragment;

public class ServiceListActivity extends FlipboardActivity {
	@Bind(R.id.fragment_container) View fragmentContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_list);
		ButterKnife.bind(this);
		if (savedInstanceState != null) {
			return;
		}


		Intent intent = getIntent();
		// Missing extras reach newInstance as null, because getStringExtra returns null for absent
		// keys.
		ServiceListFragment fragment = ServiceListFragment.newInstance(
				intent.getStringExtra("key_account_id"),
				intent.getStringExtra("key_pagekey"),
				intent.getStringExtra("key_title"));

		// fragmentContainer is set by ButterKnife.bind above, so this must come after that call.
		getSupportFragmentManager().beginTransaction().add(fragmentContainer.getId(),
				fragment, "SERVICE_LIST").commit();

	}

	@Override
	public final String getScreenName() {
		return "service_list";
	}
}
