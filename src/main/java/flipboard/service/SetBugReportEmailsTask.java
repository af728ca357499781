/*
 * Stores the bug-report email list in the user state and clears its unmodified flag.
 */
package flipboard.service;

import java.util.List;

final class SetBugReportEmailsTask implements Finishable {
    final User user;
    final List emails;
    SetBugReportEmailsTask(User user, List emails) {
        this.user = user;
        this.emails = emails;
    }

    @Override
    public final boolean isFinished() {
        // isFinished returns true even when there is no user state and nothing was stored.
        if (user.userState != null) {
            user.userState.state.data.emailAddressesForBugReporting = emails;
            user.userState.state.unmodified = false;
        }
        return true;
    }
}
