/*
 * Receives the list of sidebar groups emitted for a section and fills the magazine grid from the
 * first group's items.
 */
package flipboard.gui.section;

import flipboard.gui.section.component.MagazineGridComponent;
import flipboard.model.Magazine;
import flipboard.model.SidebarGroup;
import rx.functions.Action1;

import java.util.List;

final class SidebarLoader implements Action1 {
    final MagazineGridComponent component;
    final MagazineGridFragment fragment;

    SidebarLoader(MagazineGridFragment magazineGridFragment, MagazineGridComponent magazineGridComponent) {
        this.fragment = magazineGridFragment;
        this.component = magazineGridComponent;
    }

    @Override
    public final void call(Object obj) {
        List<SidebarGroup> mine = (List) obj;
        // A null or empty list, a null first group, or a first group with no items leaves the grid
        // as it was, and any later groups are ignored.
        if (mine != null && !mine.isEmpty()) {
            SidebarGroup sidebarGroup = mine.get(0);
            if (!(sidebarGroup == null || sidebarGroup.items == null || sidebarGroup.items.isEmpty())) {
                // The feed items are converted to magazines before they go to the grid.
                this.component.setMagazines(Magazine.convertFeedItemListToMagazineList(sidebarGroup.items), false, false);
            }
        }
    }
}
