/*
 * Lists the available editions and section folders for the content guide, bound from JSON.
 */
package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;

public class ConfigContentGuide extends JsonBean {
    public List<ConfigEdition> editions;
    public List<ConfigFolder> sections;
}
