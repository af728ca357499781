/*
 * Holds a magazine tile's views, bound by ButterKnife, along with its grid component, which
 * supplies the mask colors.
 */
package flipboard.gui.section.component;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.toolbox.DisplayUtil;

public class MagazineTileHolder {
    @Bind({R.id.magazine_tile_image})
    protected FLMediaView imageView;
    @Bind({R.id.magazine_tile_title})
    protected TextView titleTextView;
    @Bind({R.id.magazine_tile_icon})
    protected ImageView icon;
    @Bind({R.id.magazine_tile_type})
    protected TextView typeTextView;
    final MagazineGridComponent owner;

    protected MagazineTileHolder(MagazineGridComponent magazineGridComponent) {
        this.owner = magazineGridComponent;
    }

    /**
     * Undoes everything bindTile may set before a reused view is bound to another magazine: image,
     * title, both badges hidden, and the unselected mask. Without it, a lock badge set for a
     * private magazine would remain on a public one.
     */
    static void resetTile(MagazineTileHolder holder) {
        holder.imageView.reset();
        holder.titleTextView.setText("");
        holder.icon.setImageResource(0);
        holder.icon.setVisibility(View.GONE);
        holder.typeTextView.setVisibility(View.GONE);
        DisplayUtil.setMaskColor(holder.imageView, holder.owner.unselectedMask);
    }
}
