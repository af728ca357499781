/*
 * Drives a grid of magazine tiles. setMagazines builds the item list, and MagazineTileAdapter
 * creates and binds the views through bindTile and tileLayoutParams. The component and the adapter
 * share selectedMagazine and selectedHolder, which the adapter updates on taps. ownerMode and
 * selectionEnabled, set by setMagazines, control reordering, status badges and masks for every
 * later bind. The mask colors are injected by ButterKnife in the constructor, before any tile is
 * bound.
 */
package flipboard.gui.section.component;

import android.widget.AbsListView;

import butterknife.BindColor;
import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.DisplayUtil;
import flipboard.util.ImageLoader;
import flipboard.util.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class MagazineGridComponent {
    boolean selectionEnabled;
    /**
     * The selected magazine and the holder showing it; clearSelection clears both together.
     */
    Magazine selectedMagazine;
    MagazineTileHolder selectedHolder;
    public final FLDynamicGridView gridView;
    @BindColor(R.color.brand_red_60)
    int selectedMask;
    @BindColor(R.color.image_foreground_darkening_gray_40)
    int unselectedMask;
    public boolean autoSelect = true;
    public MagazineGridListener listener;
    boolean ownerMode = false;

    static void bindTile(MagazineGridComponent component, Magazine mag, MagazineTileHolder holder) {
        // Placeholder magazines show a bundled drawable. Real ones load their image, or the
        // configured default URL when the image is missing or has no valid URL, with a gray
        // placeholder shown while loading.
        if (mag.isDummyMagazine) {
            holder.imageView.setImageResource(mag.defaultMagazineDrawableId);
        } else {
            ImageRequestBuilder br = ImageLoader.with(holder.imageView.getContext()).placeholder(R.color.gray_medium);
            if (mag.image == null || !mag.image.hasValidUrl()) {
                br.load(FlipboardManager.instance.getConfigSetting().DefaultMagazineImageURLString).into(holder.imageView);
            } else {
                br.load(mag.image).into(holder.imageView);
            }
        }
        holder.titleTextView.setText(mag.title);
        String currentUserid = FlipboardManager.instance.currentUser.userId;
        // Badges are only set here, never hidden, so hiding them on reused views relies on
        // MagazineTileHolder.resetTile. A private magazine gets the lock badge, a visible one
        // authored by someone else gets the contributor badge, and the user's own visible
        // magazines get no badge.
        if (component.ownerMode) {
            if (!mag.isMagazineVisible()) {
                holder.icon.setImageResource(R.drawable.lock);
                holder.icon.setVisibility(android.view.View.VISIBLE);
                holder.typeTextView.setText(R.string.magazine_private);
                holder.typeTextView.setVisibility(android.view.View.VISIBLE);
            } else if (mag.author != null && !mag.author.userid.equals(currentUserid)) {
                holder.icon.setImageResource(R.drawable.contributor);
                holder.icon.setVisibility(android.view.View.VISIBLE);
                holder.typeTextView.setText(R.string.magazine_multiple_contributor_shared);
                holder.typeTextView.setVisibility(android.view.View.VISIBLE);
            }
        }
        if (component.selectionEnabled) {
            component.setTileSelected(holder, mag.isSelected);
        }
    }

    // Tile height is the column width divided by 0.8.
    static AbsListView.LayoutParams tileLayoutParams(MagazineGridComponent component) {
        int width = component.gridView.getColumnWidthSafe();
        // For a 200px column the tile is 200 by 250 pixels; the cast truncates any fractional
        // height.
        return new AbsListView.LayoutParams(width, (int) (((float) width) / 0.8f));
    }

    public MagazineGridComponent(FLDynamicGridView gridView) {
        // Binds against the grid view so the color lookup has a context. This must come before any
        // tile is bound, because binding reads the masks.
        ButterKnife.bind(this, gridView);
        this.gridView = gridView;
        this.gridView.setViewAdapter(new MagazineTileAdapter(this));
    }

    public final void setMagazines(List<Magazine> magazines, boolean ownerMode, boolean selectionEnabled) {
        List<Object> tiles;
        this.selectionEnabled = selectionEnabled;
        this.ownerMode = ownerMode;
        if (ownerMode) {
            // An owner with no magazines sees two placeholder magazines instead. In owner mode the
            // create tile is then appended last in both cases.
            if (magazines == null || magazines.isEmpty()) {
                tiles = new ArrayList<>(3);
                tiles.add(new Magazine(FlipboardApplication.instance.getString(R.string.picks_magazine), Section.MagazineVisibility.publicMagazine, R.drawable.default_mag_my_picks, null));
                tiles.add(new Magazine(FlipboardApplication.instance.getString(R.string.read_later), Section.MagazineVisibility.privateMagazine, R.drawable.default_mag_read_later, null));
            } else {
                tiles = new ArrayList<>(magazines.size() + 1);
                tiles.addAll(magazines);
            }
            tiles.add(new CreateNewMagazineTile());
        } else {
            // Outside owner mode the list is copied as it is, with no create tile, and a null list
            // throws here.
            tiles = new ArrayList<>(magazines);
        }
        this.gridView.setItems(tiles);
    }

    final void setTileSelected(MagazineTileHolder tile, boolean selected) {
        // A null holder, meaning nothing has been bound yet, is ignored.
        if (tile != null) {
            if (selected) {
                DisplayUtil.setMaskColor(tile.imageView, this.selectedMask);
            } else {
                DisplayUtil.setMaskColor(tile.imageView, this.unselectedMask);
            }
        }
    }

    public final void clearSelection() {
        // Resets the magazine's flag so a later bind does not show it as selected, then restores
        // the unselected mask on the holder.
        if (this.selectedMagazine != null) {
            this.selectedMagazine.isSelected = false;
            this.selectedMagazine = null;
        }
        if (this.selectedHolder != null) {
            DisplayUtil.setMaskColor(this.selectedHolder.imageView, this.unselectedMask);
            this.selectedHolder = null;
        }
    }
}
