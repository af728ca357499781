package flipboard.service;

/**
 * A WeChat link: signs the user in and shares to a WeChat chat (the primary share target) or to
 * the WeChat moments (the secondary one). The share sheet tags its WeChat entries with the two
 * target keys.
 */
public interface ShareCallback {
    String PRIMARY_TARGET = "wechat_session";
    String SECONDARY_TARGET = "wechat_timeline";

    /** Whether WeChat is there to sign in with. */
    boolean isAvailable();

    void signIn();

    /** A share went to WeChat. */
    void onShared();
}
