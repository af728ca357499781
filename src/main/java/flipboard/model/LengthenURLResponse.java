/*
 * JSON-mapped response with success flag, time and code, plus a nested Result carrying a type,
 * url, link and FlipItExtras under branch_share.
 */
package flipboard.model;

import flipboard.json.JsonBean;

public class LengthenURLResponse extends JsonBean {

    public boolean                    success;
    public int                        time;
    public int                        code;
    public LengthenURLResponse.Result result;

    public static class Result extends JsonBean {
        public String type;
        public String url;
        public String link;
        public FlipItExtras branch_share;
    }
}
