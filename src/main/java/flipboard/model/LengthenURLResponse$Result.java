package flipboard.model;

import flipboard.json.JsonBean;

/**
 * Expanded link result, with optional share extras.
 */
public class LengthenURLResponse$Result extends JsonBean {
    public String type;
    public String url;
    public String link;
    public FlipItExtras branch_share;
}
