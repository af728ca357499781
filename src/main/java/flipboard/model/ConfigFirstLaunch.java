/*
 * Holds three first-run section lists bound from JSON: default sections, sections to choose from,
 * and topic-picker defaults.
 */
package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;

public class ConfigFirstLaunch extends JsonBean {

    public List<FirstRunSection> DefaultSections;
    public List<FirstRunSection> SectionsToChooseFrom;
    public List<FirstRunSection> TopicPickerDefaultSections;
}
