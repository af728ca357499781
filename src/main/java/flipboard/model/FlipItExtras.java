/*
 * JSON-mapped holder of a url and a nested RelatedData, which groups a string-to-string context
 * map, a GiftOfFlipboardObject and an intent string.
 */
package flipboard.model;

import flipboard.json.JsonBean;
import android.support.v4.util.ArrayMap;

public class FlipItExtras extends JsonBean {
    public FlipItExtras.RelatedData data;
    public String                   url;

    public static class RelatedData extends JsonBean {
        public ArrayMap<String, String>  context;
        public GiftOfFlipboardObject gift_of_flipboard;
        public String                intent;
    }
}
