/*
 * Adds one entry to the user's follow-prompt blacklist, creating the list on first use, and
 * reports through isFinished whether anything was added.
 */
package flipboard.service;

import flipboard.model.UserState;

import java.util.ArrayList;
import java.util.List;

public final class AddFollowPromptBlacklistEntryTask implements Finishable {
    final User user;
    final String entry;
    public AddFollowPromptBlacklistEntryTask(User user, String entry) {
        this.user = user;
        this.entry = entry;
    }

    @Override
    public final boolean isFinished() {
        // Stays true unless the entry is already present, so a duplicate leaves the list unchanged
        // and returns false.
        boolean isUnlisted = true;
        List<String> entries = user.userState.state.data.flipboardCompanyFollowPromptBlacklist;
        if (entries == null) {
            UserState.Data data = user.userState.state.data;
            // The new list is stored back into the state data before the entry is added.
            entries = new ArrayList<>();
            data.flipboardCompanyFollowPromptBlacklist = entries;
        } else if (entries.contains(entry)) {
            isUnlisted = false;
        }
        if (isUnlisted) {
            entries.add(entry);
        }
        return isUnlisted;
    }
}
