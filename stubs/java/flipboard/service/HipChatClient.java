/*
 * Stand-in for the chat service that the debug "send me the events link" action messages a user
 * through (an outside server that cannot be had here): the request interface that Retrofit builds
 * on the base URL the caller gives.
 */
package flipboard.service;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public final class HipChatClient {

    private HipChatClient() {
    }

    public interface HipChatNetwork {
        /** Sends the message to the user with the given email address; 204 means it was sent. */
        @POST("v2/user/{email}/message")
        Call<Void> messageUser(@Path("email") String email, @Body HipChatMessage message);
    }
}
