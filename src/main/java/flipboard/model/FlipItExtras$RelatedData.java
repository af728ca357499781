package flipboard.model;

import android.support.v4.f.a_2;

import flipboard.json.JsonBean;

/**
 * Extra data attached to a shared link; any field may be absent.
 */
public class FlipItExtras$RelatedData extends JsonBean {
    public a_2<String, String>  context;
    public GiftOfFlipboardObject gift_of_flipboard;
    public String                intent;
}
