/*
 * Crash context bean that keeps the last seven network URLs, up to twenty breadcrumbs, and the
 * last screen, section and item ids, and can name the current user for a report. Both queues drop
 * their oldest entry before adding once they are full, so they hold only the newest values.
 */
package flipboard.model;

import flipboard.json.JsonBean;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.User;

import java.util.LinkedList;
import java.util.Queue;

public class CrashInfo extends JsonBean {
    public final CrashInfo.Breadcrumbs breadcrumbs = new CrashInfo.Breadcrumbs();
    public final LinkedList<String> networkRequestUrls = new LinkedList<String>();
    public String lastEnteredScreen;
    public String lastSectionId;
    public String lastItemSectionId;
    public String lastItemId;
    public String lastItemSourceUrl;

    /**
     * Maximum number of network request URLs we'll track.
     */
    private static final int NUMBER_OF_NETWORK_REQUESTS_TO_TRACK = 7;

    public void trackNetworkUrl(String networkRequestUrl) {
        // The lock covers the size check, poll and offer together; e.g. with seven URLs held, an
        // eighth call removes the first and leaves seven.
        synchronized (networkRequestUrls) {
            if (networkRequestUrls.size() >= NUMBER_OF_NETWORK_REQUESTS_TO_TRACK) {
                networkRequestUrls.poll();
            }
            networkRequestUrls.offer(networkRequestUrl);
        }
    }

    public static String getUserIdForCrash() {
        User user = FlipboardManager.instance.currentUser;
        Account flipboardAccount = user.getAccountByService("flipboard");
        // Uses the screen name of the user's "flipboard" account when one exists, otherwise the
        // user id; currentUser must be non-null.
        return flipboardAccount != null ? flipboardAccount.userService.screenname : user.userId;
    }

    public static class Breadcrumbs extends JsonBean {
            public final Queue<String> crumbs = new LinkedList<String>();

            /**
             * Maximum number of crumbs to collect.
             */
            private static final int NUMBER_OF_BREADCRUMBS_TO_TRACK = 20;

            public void add(String body) {
                if (crumbs.size() >= NUMBER_OF_BREADCRUMBS_TO_TRACK) {
                    crumbs.poll();
                }
                crumbs.offer(body);
            }
        }
}
