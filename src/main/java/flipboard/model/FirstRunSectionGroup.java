/*
 * JSON bean grouping ChinaFirstRunSection entries under a title and image URL.
 */
package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;

public class FirstRunSectionGroup extends JsonBean {
    public String title;
    public String imageURL;
    public List<ChinaFirstRunSection> sections;
}
