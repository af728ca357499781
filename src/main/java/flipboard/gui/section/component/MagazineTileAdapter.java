/*
 * Adapts the component's item list to views for FLDynamicGridView. Magazines use view type 0 with
 * a bound MagazineTileHolder, and the CreateNewMagazineTile uses type 1. setItem sends a
 * MoveMagazineRequest placing the magazine after the destination item, and MagazineTileCallback
 * restores the grid if that request fails. recycleView turns a tap into listener calls and keeps
 * the owner's selection fields in step with the tile masks.
 */
package flipboard.gui.section.component;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.ItemAdapter;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.service.MoveMagazineRequest;

final class MagazineTileAdapter implements ItemAdapter {
    final MagazineGridComponent owner;

    MagazineTileAdapter(MagazineGridComponent magazineGridComponent) {
        this.owner = magazineGridComponent;
    }

    @Override
    public final boolean canReorder(final Object item) {
        // Only real magazines in owner mode, not placeholders, and only those the current user
        // authored can be dragged. mag.author is read without a null check, so such magazines must
        // have an author.
        if (getItemViewType(item) != 0 || !this.owner.ownerMode) {
            return false;
        }
        Magazine mag = (Magazine) item;
        if (mag.isDummyMagazine) {
            return false;
        }
        String authorId = mag.author.userid;
        if (FlipboardManager.instance.currentUser.userId.equals(authorId)) {
            return true;
        }
        return false;
    }

    @Override
    public final void setItem(final int position, Object item, int dstPosition, Object dstItem) {
        String magazineTarget = ((Magazine) item).magazineTarget;
        // A null destination yields a null target, which is passed to moveAfter as it is.
        String dstMagazineTarget = dstItem == null ? null : ((Magazine) dstItem).magazineTarget;
        FlipboardManager manager = FlipboardManager.instance;
        new MoveMagazineRequest(manager, manager.currentUser).moveAfter(magazineTarget, dstMagazineTarget, new MagazineTileCallback(this));
    }

    @Override
    public final int getItemViewType(final Object item) {
        if (item instanceof CreateNewMagazineTile) {
            return 1;
        }
        return 0;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final View getView(int position, final Object item, View convertView, ViewGroup parent) {
        MagazineTileHolder holder;
        switch (getItemViewType(item)) {
            case 0:
                if (convertView == null) {
                    // Each new view gets its holder stored as the tag, and recycleView later reads
                    // the tag to find the tile's holder.
                    convertView = View.inflate(parent.getContext(), R.layout.magazine_tile, null);
                    holder = new MagazineTileHolder(this.owner);
                    ButterKnife.bind(holder, convertView);
                    convertView.setLayoutParams(MagazineGridComponent.tileLayoutParams(this.owner));
                    convertView.setTag(holder);
                } else {
                    holder = (MagazineTileHolder) convertView.getTag();
                    // A reused view is cleared first so the badges and mask of the previous
                    // magazine do not carry over.
                    MagazineTileHolder.resetTile(holder);
                }
                Magazine mag = (Magazine) item;
                MagazineGridComponent.bindTile(this.owner, mag, holder);
                // Records the holder now showing the selected magazine, so a later tap on another
                // tile can unmask it.
                if (this.owner.selectionEnabled && mag.isSelected) {
                    this.owner.selectedHolder = holder;
                }
                break;
            case 1:
                // The create tile has no per-item data, so a reused view is returned unchanged.
                if (convertView == null) {
                    convertView = View.inflate(parent.getContext(), R.layout.magazine_tile_create, null);
                    convertView.setLayoutParams(MagazineGridComponent.tileLayoutParams(this.owner));
                    break;
                }
                break;
        }
        return convertView;
    }

    @Override
    public final void recycleView(final Object item, View convertView) {
        // With no listener, taps change nothing, not even the selection.
        if (this.owner.listener != null) {
            if (getItemViewType(item) == 1) {
                this.owner.listener.onCreateNewMagazine();
            } else if (item instanceof Magazine) {
                Magazine mag = (Magazine) item;
                if (this.owner.selectionEnabled) {
                    MagazineTileHolder newSelectedHolder = (MagazineTileHolder) convertView.getTag();
                    if (newSelectedHolder != null) {
                        // Selection toggles. For example, if A is selected and B is tapped, A's
                        // flag and mask are cleared and B becomes selected. If A is tapped while
                        // selected, its flag goes false and the selection empties. In both cases
                        // the tapped tile's mask then follows its flag.
                        if (this.owner.selectedMagazine == null) {
                            mag.isSelected = true;
                            this.owner.selectedMagazine = mag;
                            this.owner.selectedHolder = newSelectedHolder;
                        } else {
                            this.owner.selectedMagazine.isSelected = false;
                            if (this.owner.selectedMagazine != mag) {
                                this.owner.setTileSelected(this.owner.selectedHolder, false);
                                mag.isSelected = true;
                                this.owner.selectedMagazine = mag;
                                this.owner.selectedHolder = newSelectedHolder;
                            } else {
                                this.owner.selectedMagazine = null;
                                this.owner.selectedHolder = null;
                            }
                        }
                        this.owner.setTileSelected(newSelectedHolder, mag.isSelected);
                    }
                }
                // The listener hears of every magazine tap, including one that just deselected the
                // magazine; mag.isSelected tells the two cases apart.
                this.owner.listener.onMagazineSelected(mag);
            }
        }
    }
}
