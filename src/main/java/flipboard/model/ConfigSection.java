/*
 * Content-guide section data: a ContentDrawerListItemSection plus brick, subhead, author and feed
 * type, reported as the config-section item type.
 */
package flipboard.model;

/**
 * A section of the content guide.
 */
public class ConfigSection extends ContentDrawerListItemSection {
    public ConfigBrick brick;
    public String subhead;
    public Author author;
    public String feedType;

    @Override
    public int getItemType() {
        return ITEM_TYPE_CONFIG_SECTION;
    }
}
