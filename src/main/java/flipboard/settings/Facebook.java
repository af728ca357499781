/*
 * Holds one persisted Facebook flag as a static field. Class loading registers its title string
 * and then fills the field from stored preferences via Settings.init.
 */
package flipboard.settings;

import flipboard.app.R;

import java.util.HashMap;
import java.util.Map;

public class Facebook extends Settings {
    public static boolean implicit_share_facebook;

    public static final Map<String, Integer> STRINGS = new HashMap<String, Integer>(1);

    static {
        STRINGS.put("facebook_implicit_share_facebook", R.string.facebook_open_graph_alert_title);
        init(Facebook.class);
    }
}
