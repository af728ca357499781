package flipboard.util;

/**
 * The tabs of the main screen, in their order (see MainTabPagerAdapter).
 */
public final class TabConfig {
    public static final String[] TABS = {"home", "following", "search", "notifications", "profile"};

    private TabConfig() {
    }
}
