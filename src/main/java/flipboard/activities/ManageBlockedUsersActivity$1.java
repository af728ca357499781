/*
 * Refreshes the Save item's visibility after any row tap, so it tracks the current checked state.
 */
package flipboard.activities;

import android.view.View;
import android.widget.AdapterView;

final class ManageBlockedUsersActivity$1 implements AdapterView.OnItemClickListener {
    final ManageBlockedUsersActivity activity;

    ManageBlockedUsersActivity$1(ManageBlockedUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.activity.updateSaveMenuItem();
    }
}
