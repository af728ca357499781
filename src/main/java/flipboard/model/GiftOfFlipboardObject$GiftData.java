package flipboard.model;

import flipboard.json.JsonBean;

/**
 * Identifies the section a gift refers to; all fields are raw strings.
 */
public class GiftOfFlipboardObject$GiftData extends JsonBean {
    public String remoteid;
    public String sectionTitle;
    public String service;
    public String type;
}
