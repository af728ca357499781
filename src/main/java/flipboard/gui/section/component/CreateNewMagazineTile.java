/*
 * Marker tile placed last in owner-mode grids; the adapter recognises it by its type and shows the
 * create-magazine layout.
 */
package flipboard.gui.section.component;

import flipboard.model.Magazine;

class CreateNewMagazineTile extends Magazine {
    CreateNewMagazineTile() {
    }
}
