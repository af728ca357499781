/*
 * Action that removes a group's pagebox from sidebarGroups; a group without a pagebox leaves the
 * list unchanged.
 */
package flipboard.gui.section;

import rx.functions.Action1;

final class SectionFragment$30 implements Action1 {
    final SectionFragment fragment;

    SectionFragment$30(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Object group) {
        Group cluster = (Group) group;
        if (cluster.pagebox != null) {
            this.fragment.sidebarGroups.remove(cluster.pagebox);
        }
    }
}
