package flipboard.model.flapresponse;

import flipboard.json.JsonBean;

/**
 * The number of unread notifications; value holds the count as a string.
 */
public class UnreadNotificationsResponse extends JsonBean {
    public boolean enabled;
    public String value;

    /**
     * The server answers with the single count of the user's notifications section, the one
     * remoteid names; 0 when counting is disabled or the value is not a number.
     */
    public int getUnreadCount(String remoteid) {
        if (!enabled || value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
