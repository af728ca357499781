/*
 * JSON-mapped wrapper holding a list of Magazine entries in its personas field.
 */
package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;

public class GiftOfFlipboardPersonas extends JsonBean {
    public List<Magazine> personas;
}
