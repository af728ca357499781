/*
 * Adds each received sidebar group to the fragment's sidebarGroups unless a loaded group has a
 * pagebox for the same page, then returns a copy of the collected list. Groups without a pagebox
 * never match, so with 3 such groups every sidebar group is added.
 */
package flipboard.gui.section;

import flipboard.model.SidebarGroup;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.List;

final class SectionFragment$3$1 implements Func1 {
    final SectionFragment$3 parent;

    SectionFragment$3$1(SectionFragment$3 parent) {
        this.parent = parent;
    }

    @Override
    public final Object call(Object result) {
        for (SidebarGroup sidebarGroup : (List<SidebarGroup>) result) {
            boolean found = false;
            int i = 0;
            while (i < this.parent.fragment.groups.size() && !found) {
                Group g = this.parent.fragment.groups.get(i);
                if (g.pagebox == null || !g.pagebox.samePage(sidebarGroup)) {
                    i++;
                } else {
                    found = true;
                }
            }
            if (!found) {
                this.parent.fragment.sidebarGroups.add(sidebarGroup);
            }
        }
        return new ArrayList(this.parent.fragment.sidebarGroups);
    }
}
