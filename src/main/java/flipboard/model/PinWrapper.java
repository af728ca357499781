/*
 * JSON-mapped holder of a single pin string.
 */
package flipboard.model;

import flipboard.json.JsonBean;

public class PinWrapper extends JsonBean {
    public String pin;
}
