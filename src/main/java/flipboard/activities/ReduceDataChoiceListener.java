/*
 * Maps the chosen row of the reduce data dialog (rows 0, 1 and 2) to a mobile data setting. It
 * then refreshes that preference's summary and, when the fragment has a pending dialog, ends the
 * activity with RESULT_OK.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.DialogInterface;

import flipboard.io.NetworkManager;

/**
* Handles selection in the reduce data settings dialog.
*/
final class ReduceDataChoiceListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    ReduceDataChoiceListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                NetworkManager.instance.setMobileDataSetting("enabled");
                break;
            case 1:
                NetworkManager.instance.setMobileDataSetting("ondemand");
                break;
            case 2:
                NetworkManager.instance.setMobileDataSetting("disabled");
                break;
            // Any other index leaves the setting as it was, but the summary refresh and the finish
            // check below still run.
            default:
                break;
        }
        // Runs after the setting is stored, so the summary reflects the new choice.
        SettingsFragment.refreshSummaryByKey(fragment, "pref_reduce_data");
        if (fragment.hasPendingDialog) {
            fragment.flipboardActivity.setResult(Activity.RESULT_OK);
            fragment.flipboardActivity.finish();
        }
    }
}
