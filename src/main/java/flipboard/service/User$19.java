/*
 * Throws for any HTTP status other than exactly 200, even 204, and puts the response message in
 * the exception text.
 */
package flipboard.service;

import retrofit.Response;
import rx.functions.Action1;

public final class User$19 implements Action1 {
    final User user;
    
    public User$19(User user) {
        super();
        this.user = user;
    }
    
    @Override
    final public void call(Object result) {
        Response response = (Response)result;
        if (response.code() != 200) {
            throw new RuntimeException("Unexpected response from flap: " + response.message());
        }
    }
}
