/*
 * Sends one unblock request for the whole list of collected userIDs. The request runs on a
 * Schedulers scheduler.
 */
package flipboard.activities;

import flipboard.service.ApiService;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.List;

final class ManageBlockedUsersActivity$4 implements Func1 {
    final ManageBlockedUsersActivity activity;

    ManageBlockedUsersActivity$4(ManageBlockedUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object call(Object l) {
        return ApiService.getClient().unblock((List) l, "flipboard").subscribeOn(Schedulers.io());
    }
}
