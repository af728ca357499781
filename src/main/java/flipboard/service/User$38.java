/*
 * Mutes the listed authors in the user's state, tagged with source, and returns whatever
 * muteAuthors reports. When userState is null it only logs a warning and returns false.
 */
package flipboard.service;

import flipboard.util.Log;

import java.util.List;

final class User$38 implements Finishable {
    final String source;
    final List list;
    final User user;
    
    User$38(User user, List list, String source) {
        super();
        this.user = user;
        this.list = list;
        this.source = source;
    }
    
    @Override
    public final boolean isFinished() {
        boolean muted = false;
        if (this.user.userState != null) {
            muted = this.user.userState.muteAuthors(this.list, this.source);
        } else {
            Log.main.warn("Can't mute user, currentState is null");
        }
        return muted;
    }
}
