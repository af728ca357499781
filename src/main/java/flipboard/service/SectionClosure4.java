package flipboard.service;

import flipboard.model.SidebarGroup;

import java.util.List;

import rx.functions.Func1;

/**
 * Keeps the sidebar groups loaded from the sidebar cache on the section.
 */
final class SectionClosure4 implements Func1<List<SidebarGroup>, List<SidebarGroup>> {
    final Section section;

    SectionClosure4(Section section) {
        this.section = section;
    }

    @Override
    public final List<SidebarGroup> call(List<SidebarGroup> sidebarGroups) {
        section.sidebarGroups = sidebarGroups;
        return sidebarGroups;
    }
}
