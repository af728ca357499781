/*
 * Adapts a TopicPickerMagazineRow for use as a RecyclerView row and passes each tile click to the
 * cloud's picker list. The click listener is installed once here and serves every later bind of
 * the row.
 */
package flipboard.gui.firstrun;

import android.support.v7.widget.RecyclerView;

import flipboard.model.Magazine;

/**
 * A ViewHolder for a RecyclerView row that shows horizontally scrolling magazines.
 */
final class MagazineRowViewHolder extends RecyclerView.ViewHolder {
    final TopicMagazinePickerCloud cloud;
    TopicPickerMagazineRow row;

    public MagazineRowViewHolder(final TopicMagazinePickerCloud cloud, TopicPickerMagazineRow row) {
        super(row);
        this.cloud = cloud;
        this.row = row;
        row.setOnMagazineTileClickListener(new TopicTileClickListener() {
            @Override
            public void onTileClicked(TopicPickerMagazineTile tile, Magazine magazine, MagazineRowItem section) {
                // toggleMagazine returns the new selection state, and that state drives the tile's
                // checkmark.
                boolean selected = cloud.pickerList.toggleMagazine(magazine, section);
                tile.setSelected(selected);
            }
        });
    }
}
