/*
 * Turns a retrofit response into the map of default sections by locale, the same map type User$17
 * reads, by streaming the response body through JsonUtils with the User$18$1 type token.
 */
package flipboard.service;

import com.squareup.okhttp.ResponseBody;

import flipboard.json.JsonUtils;
import flipboard.model.DefaultSectionInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import retrofit.Response;
import rx.functions.Func1;

public final class User$18 implements Func1 {
    final User user;
    
    public User$18(User user) {
        super();
        this.user = user;
    }
    
    @Override
    public final Object call(Object response) {
        return this.parseDefaultSections((Response)response);
    }
    
    private Map<String, ArrayList<DefaultSectionInfo>> parseDefaultSections(Response<ResponseBody> response) {
        try {
            if (false) {
                throw (IOException) null;
            }
            User$18$1 typeToken = new User$18$1(this);
            return (Map)JsonUtils.fromJson(response.body().byteStream(), typeToken);
        } catch(IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
