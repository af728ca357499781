/*
 * Keeps a row index only when that row is unchecked in the list, so checked users stay blocked.
 */
package flipboard.activities;

import rx.functions.Func1;

final class ManageBlockedUsersActivity$6 implements Func1 {
    final ManageBlockedUsersActivity activity;

    ManageBlockedUsersActivity$6(ManageBlockedUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object call(Object t) {
        return Boolean.valueOf(!this.activity.list.isItemChecked(((Integer) t).intValue()));
    }
}
