/*
 * Mutable counters for page swipes, item taps and item flips, plus a flag for showing new hints,
 * with setMetric routing a string key to the matching counter.
 */
package flipboard.model;

public class HintState {
    public static final String PAGE_SWIPES = "hint_state_page_swipes";
    public static final String ITEM_TAPS = "hint_item_taps";
    public static final String ITEM_FLIPS = "hint_item_flips";
    public boolean shouldShowNewHints;
    public int pageSwipes;
    public int itemTaps;
    public int itemFlips;

    /**
     * Keys other than the three constants are ignored; a null key throws NullPointerException from
     * the string switch.
     */
    public void setMetric(String metric, int value) {
        switch (metric) {
            case PAGE_SWIPES:
                pageSwipes = value;
                break;
            case ITEM_TAPS:
                itemTaps = value;
                break;
            case ITEM_FLIPS:
                itemFlips = value;
                break;
        }
    }
}
