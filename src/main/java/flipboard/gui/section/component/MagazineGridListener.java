/*
 * Receives tap outcomes from MagazineTileAdapter: the create tile or a chosen magazine.
 */
package flipboard.gui.section.component;

import flipboard.model.Magazine;

public interface MagazineGridListener {
    void onCreateNewMagazine();

    void onMagazineSelected(Magazine magazine);
}
