package flipboard.service;

import flipboard.model.SidebarGroup;

import java.util.List;

import rx.functions.Func1;

/**
 * Keeps the sidebar read from the sidebar cache as the section's sidebar.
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
