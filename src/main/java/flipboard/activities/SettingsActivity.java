/*
 * Hosts settings pages as fragments in one container, each pushed onto the back stack with its
 * section number as both tag and entry name. The first page comes from the launching intent. While
 * the activity is resumed, an fl_settings_change broadcast pushes a page built from that intent's
 * extras, and fl_settings_back acts as a back press. Back presses pop pages until one remains and
 * then finish, and they can pass a stored request and result code to the page that becomes
 * visible.
 */
package flipboard.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.CommonEventData;

public class SettingsActivity extends FlipboardActivity {
    @Bind(R.id.toolbar)
    FLToolbar toolbar;

    /**
     * When set, the next back press that pops a page delivers requestCode and resultCode to the
     * newly visible page and then clears the flag.
     */
    boolean hasPendingResult = false;
    int requestCode = -1;
    int resultCode = -1;
    private BroadcastReceiver receiver;
    private final IntentFilter filter = new IntentFilter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container_with_toolbar_inverted);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.settings_vc_title);

        this.filter.addAction("fl_settings_change");
        this.filter.addAction("fl_settings_back");
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("fl_settings_change".equals(intent.getAction())) {
                    showSettingsFragment(intent);
                } else {
                    onBackPressed();
                }
            }
        };

        // On recreation the fragment manager restores the pages itself, so pushing the first page
        // again would duplicate it.
        if (savedInstanceState == null) {
            showSettingsFragment(getIntent());
        }

        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
                .set(CommonEventData.type, "settings")
                .submit();
    }

    /**
     * section is 0 when the extra is absent and dialog stays null without pref_dialog; the section
     * string is reused as tag and back stack name so onBackPressed can find the page again.
     */
    private void showSettingsFragment(Intent intent) {
        int section = 0;
        if (intent.hasExtra("pref_section_key")) {
            section = intent.getIntExtra("pref_section_key", -1);
        }
        String dialog = null;
        if (intent.hasExtra("pref_dialog")) {
            dialog = intent.getStringExtra("pref_dialog");
        }
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, SettingsFragment.newInstance(section, dialog), String.valueOf(section))
                .addToBackStack(String.valueOf(section))
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so broadcasts that arrive while the screen
        // is in the background are not handled.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        // A count of one means only the first page is left; popping it would leave an empty
        // container, so the activity closes instead.
        if (getFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            getFragmentManager().popBackStack();
            if (hasPendingResult) {
                // popBackStack is asynchronous, so pending transactions are run first to make the
                // back stack count and top entry reflect the pop.
                getFragmentManager().executePendingTransactions();
                SettingsFragment fragment;
                String currentTopFragment;
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    fragment = null;
                } else {
                    // The back stack entry name equals the fragment tag set in
                    // showSettingsFragment, which is how the top page's fragment is found.
                    currentTopFragment = getFragmentManager()
                            .getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();
                    fragment = (SettingsFragment) getFragmentManager().findFragmentByTag(currentTopFragment);
                }
                fragment.onActivityResult(requestCode, resultCode, null);
                hasPendingResult = false;
            }
        }
    }

    @Override
    public final String getScreenName() {
        return "settings";
    }
}
