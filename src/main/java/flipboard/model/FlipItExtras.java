package flipboard.model;

import flipboard.json.JsonBean;

/**
 * Bean carrying a shared URL plus its optional related data.
 */
public class FlipItExtras extends JsonBean {
    public FlipItExtras$RelatedData data;
    public String                   url;
}
