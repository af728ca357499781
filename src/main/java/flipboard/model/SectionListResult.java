package flipboard.model;

import flipboard.json.JsonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the sections a service lists.
 */
public class SectionListResult extends JsonBean {
    public List<SectionListItem> results;
    public String pageKey;

    public List<ContentDrawerListItem> getItems() {
        return results == null ? null : addInlineChildren(results);
    }

    /**
     * The items, each followed by its own items when it shows them inline.
     */
    public static List<ContentDrawerListItem> addInlineChildren(List<SectionListItem> items) {
        List<ContentDrawerListItem> list = new ArrayList<>(items.size());
        for (SectionListItem item : items) {
            list.add(item);
            if (item.showInline && item.items != null) {
                list.addAll(item.items);
            }
        }
        return list;
    }
}
