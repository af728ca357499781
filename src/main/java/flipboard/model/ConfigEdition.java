/*
 * Describes one edition by language, locale and display name, with a flag marking the current
 * edition.
 */
package flipboard.model;

import flipboard.json.JsonBean;

public class ConfigEdition extends JsonBean {

    public String language;
    public boolean currentEdition;
    public String locale;
    public String displayName;
}
