/*
 * Receives the blocked-users response and puts its items in the adapter.
 */
package flipboard.activities;

import flipboard.model.flapresponse.BlockedUsersResponse;
import flipboard.toolbox.rx.SimpleSubscriber;

final class ManageBlockedUsersActivity$2 extends SimpleSubscriber {
    final ManageBlockedUsersActivity activity;

    ManageBlockedUsersActivity$2(ManageBlockedUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNext(Object object) {
        this.activity.adapter.items = ((BlockedUsersResponse) object).items;
        this.activity.adapter.notifyDataSetChanged();
        // Check all items by default
        for (int i = 0; i < this.activity.adapter.getCount(); i++) {
            // Every row starts checked, so nothing is unblocked and Save stays hidden until the
            // user unchecks a row.
            this.activity.list.setItemChecked(i, true);
        }
    }
}
