package flipboard.service;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The chat service's API that the debug "send me the events link" dialog messages a user through:
 * the request interface that Retrofit builds on the base URL the caller gives.
 */
public final class HipChatClient {

    private HipChatClient() {
    }

    public interface HipChatNetwork {
        /** Sends the message to the user with the given email address; 204 means it was sent. */
        @POST("v2/user/{email}/message")
        Call<Void> messageUser(@Path("email") String email, @Body HipChatMessage message);
    }
}
