/*
 * Content-guide folder that exposes its sections as drawer children, built on the first request.
 */
package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the content guide, holding its sections.
 */
public class ConfigFolder extends ContentDrawerListItemBase {
    public String remoteid;
    public String groupid;
    public String categoryTitle;
    public String type;
    public String service;
    public String pageKey;
    public List<ConfigSection> sections;

    /**
     * A null argument throws NullPointerException, while a null groupid just gives false.
     */
    public boolean isGroup(String group) {
        return group.equals(groupid);
    }

    @Override
    public List<ContentDrawerListItem> getChildren() {
        // Children are copied from sections only while children is still null, so later changes to
        // sections don't show; with sections null, the current children, possibly null, is
        // returned.
        if (children == null && sections != null) {
            children = new ArrayList<ContentDrawerListItem>(sections);
        }
        return children;
    }

    @Override
    public String getService() {
        return service;
    }

    @Override
    public int getItemType() {
        return ITEM_TYPE_CONFIG_FOLDER;
    }
}
