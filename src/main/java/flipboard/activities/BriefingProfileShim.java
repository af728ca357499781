package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.NavigationHelper;

/**
 * Opens the accounts or profile screen when started from briefing, or the
 * account creation flow if the user has no flipboard account.
 */
public class BriefingProfileShim extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int pageType = getIntent().getIntExtra("page_type", 0);

        // A flipboard account is needed for either destination. Page type 1 opens the accounts
        // list and any other value opens the profile.
        if (FlipboardManager.instance.currentUser.hasAccountForService("flipboard")) {
            if (pageType == 1) {
                startActivity(GenericFragmentActivity.createIntent(this, getResources().getString(R.string.your_accounts), 2, "briefing"));
            } else {
                startActivity(new Intent(this, ProfileActivity.class));
            }
        } else {
            NavigationHelper.openCreateAccount(this, "briefing");
        }

        // This activity only redirects and never shows its own screen, so it finishes straight
        // away.
        finish();
    }
}
