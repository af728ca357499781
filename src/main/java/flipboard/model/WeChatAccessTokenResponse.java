/*
 * Holds the access token, expiry, refresh token, open ID and scope of a WeChat access-token
 * response.
 */
package flipboard.model;

public class WeChatAccessTokenResponse extends FlapObjectResult {
    public String access_token;
    public int expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
}
