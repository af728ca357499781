/*
 * Sets the prominence override type in the user state data, returning true only when a user state
 * exists to hold it; otherwise nothing changes.
 */
package flipboard.service;

public final class SetProminenceOverrideTask implements Finishable {
    final User user;
    final String type;
    public SetProminenceOverrideTask(User user, String type) {
        this.user = user;
        this.type = type;
    }

    @Override
    public final boolean isFinished() {
        boolean saved = false;
        if (user.userState != null) {
            user.userState.state.data.prominenceOverrideType = type;
            saved = true;
        }
        return saved;
    }
}
