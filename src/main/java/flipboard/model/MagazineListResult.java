/*
 * JSON-mapped wrapper around a list of Magazine entries.
 */
package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;

public class MagazineListResult extends JsonBean {
    public List<Magazine> magazines;
}
