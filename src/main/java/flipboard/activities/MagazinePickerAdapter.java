/*
 * Turns the fragment's rows list into recycler views, using each row's getType as the view type: 1
 * for magazine rows, 2 for the introduction header and 3 for a bottom spacer. Binding a magazine
 * row records its magazines' ids in the fragment's pickedMagazineIds and passes the row the
 * fragment's limiter. Tile clicks are handled by MagazineRowViewHolder.
 */
package flipboard.activities;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.firstrun.MagazineRowItem;
import flipboard.gui.firstrun.TopicPickerMagazineRow;
import flipboard.model.Magazine;

/**
 * Displays the magazine picker rows in the recycler view.
 */
final class MagazinePickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  final MagazinePickerFragment fragment;

  MagazinePickerAdapter(MagazinePickerFragment fragment) {
    this.fragment = fragment;
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Any view type other than 1, 2 or 3 leaves the holder null.
    RecyclerView.ViewHolder vh = null;
    if (viewType == 2) {
      // header row
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_picker_introduction_row, parent, false);
      vh = new MagazinePickerFragment.HeaderRowViewHolder(v);
    } else if (viewType == 3) {
      // footer spacer below the bottom bar
      View v = new View(parent.getContext());
      // The spacer's height is taken from the bottom bar height dimension.
      v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getResources().getDimensionPixelSize(R.dimen.topic_picker_bottom_bar_height)));
      vh = new RecyclerView.ViewHolder(v) {
      };
    } else if (viewType == 1) {
      // magazine row
      TopicPickerMagazineRow row = (TopicPickerMagazineRow) LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_picker_magazine_row, parent, false);
      ((ViewGroup.MarginLayoutParams) row.getLayoutParams()).bottomMargin = parent.getResources().getDimensionPixelSize(R.dimen.topic_picker_magazine_row_gap);
      vh = new MagazineRowViewHolder(fragment, row);
    }
    return vh;
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Only magazine rows carry data to bind. The ids are added on every bind, so they are recorded
    // as rows come into view.
    if (getItemViewType(position) == 1) {
      MagazineRowViewHolder vh = (MagazineRowViewHolder) holder;
      MagazineRowItem item = (MagazineRowItem) fragment.rows.get(position);
      for (Magazine magazine : item.magazines) {
        vh.fragment.pickedMagazineIds.add(magazine.remoteid);
      }
      vh.row.bindSection(item, vh.fragment.limiter);
    }
  }

  @Override public int getItemCount() {
    return fragment.rows.size();
  }

  @Override public int getItemViewType(int position) {
    // The type comes straight from the row, so types always follow the fragment's rows list.
    return fragment.rows.get(position).getType();
  }
}
