/*
 * Holds one magazine row and wires its tile clicks to the picker fragment. Each click toggles the
 * magazine in the fragment's selectedMagazines map, keyed by remoteid, and shows the new state on
 * the tile. It then refreshes the bottom bar. Clicking a selected tile removes it, and clicking it
 * again adds it back.
 */
package flipboard.activities;

import android.support.v7.widget.RecyclerView;

import flipboard.gui.firstrun.MagazineRowItem;
import flipboard.gui.firstrun.TopicPickerMagazineRow;
import flipboard.gui.firstrun.TopicPickerMagazineTile;
import flipboard.gui.firstrun.TopicTileClickListener;
import flipboard.model.Magazine;

final class MagazineRowViewHolder extends RecyclerView.ViewHolder {
  TopicPickerMagazineRow row;
  final MagazinePickerFragment fragment;

  public MagazineRowViewHolder(final MagazinePickerFragment fragment, TopicPickerMagazineRow row) {
    super(row);
    this.fragment = fragment;
    this.row = row;
    row.setOnMagazineTileClickListener(new TopicTileClickListener() {
      @Override
      public void onTileClicked(TopicPickerMagazineTile tile, Magazine magazine, MagazineRowItem section) {
        if (fragment.selectedMagazines.containsKey(magazine.remoteid)) {
          fragment.selectedMagazines.remove(magazine.remoteid);
          tile.setSelected(false);
        } else {
          fragment.selectedMagazines.put(magazine.remoteid, magazine);
          tile.setSelected(true);
        }
        fragment.updateBottomBar();
      }
    });
  }

}
