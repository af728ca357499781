/*
 * Login callback for a service added from the chooser: on success it selects the new account,
 * takes that account's stored share targets and finishes, so the caller receives the new account
 * at once.
 */
package flipboard.activities;

import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.util.LikeListener;

final class ChooseAccountActivity$1 implements LikeListener {
    final ChooseAccountActivity activity;

    ChooseAccountActivity$1(ChooseAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean success, ConfigService service) {
        if (success) {
            Account account = activity.manager.currentUser.getAccountByService(service.id);
            if (account != null) {
                activity.selectAccount(account);
                // Assigned after selectAccount, which would otherwise reset shareTargets to null.
                activity.shareTargets = activity.selectedAccount.meta.selectedShareTargets;
                activity.finish();
            }
        }
    }
}
