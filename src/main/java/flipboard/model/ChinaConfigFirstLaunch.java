/*
 * Holds first-launch configuration bound from JSON: a list of default sections and a list of
 * section groups.
 */
package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;

public class ChinaConfigFirstLaunch extends JsonBean {

    public List<ChinaFirstRunSection> defaults;
    public List<FirstRunSectionGroup> sectiongroups;
}
