/*
 * A JSON bean naming a section by its remote id, title and image URL.
 */
package flipboard.model;

import flipboard.json.JsonBean;

public class DefaultSectionInfo extends JsonBean {
    public String remoteid;
    public String title;
    public String imageURL;
}
