/*
 * Callback contract reporting which magazine tile, magazine and row item the user selected.
 */
package flipboard.gui.firstrun;

import flipboard.model.Magazine;

public interface TopicTileClickListener {
    void onTileClicked(TopicPickerMagazineTile magazineTile, Magazine magazine, MagazineRowItem magazineRowItem);
}
