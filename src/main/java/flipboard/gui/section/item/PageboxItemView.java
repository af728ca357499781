package flipboard.gui.section.item;

import flipboard.model.SidebarGroup;

/**
 * An item holder that also shows a SidebarGroup.
 */
public interface PageboxItemView extends PostItemHolder {

    /**
     * Sets the SidebarGroup to use when displaying this.
     */
    void setPagebox(SidebarGroup pagebox);
}
