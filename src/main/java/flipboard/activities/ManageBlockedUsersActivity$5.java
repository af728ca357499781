/*
 * Turns a row index into that blocked user's userID through the adapter, for the unblock list.
 */
package flipboard.activities;

import rx.functions.Func1;

final class ManageBlockedUsersActivity$5 implements Func1 {
    final ManageBlockedUsersActivity activity;

    ManageBlockedUsersActivity$5(ManageBlockedUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object call(Object t) {
        return this.activity.adapter.getItemAt(((Integer) t).intValue()).userID;
    }
}
