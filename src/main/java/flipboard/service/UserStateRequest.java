/*
 * Specializes the generic flap state task to the "user" state kind. Replies parse as UserState
 * JSON; a fetch passes the client's revision number, and a post sends the state data as a string
 * together with its current revision.
 */
package flipboard.service;

import flipboard.json.JsonUtils;
import flipboard.model.UserState;

import java.io.InputStream;

/**
 * A task that retrieves user state from flap service.
 */
final class UserStateRequest extends FlapStateTask<UserState> {

    final Flap flap3;

    @Override
    protected final UserState parseResult(InputStream inputStream) {
        return JsonUtils.fromJson(inputStream, UserState.class);
    }

    UserStateRequest(Flap flap, User user) {
        super(flap, user);
        this.flap3 = flap;
    }

    public final FlapStateTask<UserState> fetchUserState(int revisionNumber, FlapCallback<UserState> callback) {
        return super.fetchState("user", revisionNumber, callback);
    }

    public final FlapStateTask<UserState> postUserState(UserState userState, FlapCallback<UserState> callback) {
        return super.putState("user", userState.state.data.toString(), userState.getRevision(), callback);
    }
}
