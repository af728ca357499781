/*
 * Rx mapping function from a section to its cached sidebar groups, looked up by the section's
 * remote id in the sidebar cache.
 */
package flipboard.io;

import flipboard.json.TypeToken;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

public final class CachedSidebarGroupsLoader implements Func1<Section, List<SidebarGroup>> {
    @Override
    public final List<SidebarGroup> call(Section section) {
        List<SidebarGroup> sidebarGroups;
        Type groupsType = new TypeToken<ArrayList<SidebarGroup>>(){}.getType();
        sidebarGroups = null;
        if (section != null && section.tocSection.remoteid != null) {
            sidebarGroups = (List<SidebarGroup>) SectionItemCache.getSidebarCache().get(section.tocSection.remoteid, groupsType);
        }
        // A null section, a null remote id or a cache miss all give a new empty list, so callers
        // never get null.
        return (sidebarGroups == null) ? new ArrayList<>() : sidebarGroups;
    }
}
