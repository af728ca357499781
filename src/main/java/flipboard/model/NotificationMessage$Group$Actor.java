package flipboard.model;

import flipboard.service.FlipboardManager;
import flipboard.service.User;

public class NotificationMessage$Group$Actor {
    public String image;
    public String name;
    public long uid;

    /**
     * Compares the actor uid as a string against the muted authors; false when user state is
     * missing.
     */
    public boolean isMuted() {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        User user = flipboardManager.currentUser;
        String authorId = String.valueOf(uid);

        if (authorId != null && user.userState != null && user.userState.state != null
                && user.userState.state.data != null) {
            for (UserState$MutedAuthor mutedAuthor : user.userState.state.data.getMutedAuthors()) {
                if (authorId.equals(mutedAuthor.authorID)) {
                    return true;
                }
            }
        }

        return false;
    }
}
