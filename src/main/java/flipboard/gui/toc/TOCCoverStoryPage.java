/*
 * Tile container for the cover stories page that builds one CoverStoryTileTablet, with tiles
 * disabled and not draggable. On each END_UPDATE for a section that has items, it asks the owning
 * TOCCoverStoryPageTablet to refresh the provenance. It does so when the update reports changes or
 * the tile's provenance text is still empty.
 */
package flipboard.gui.toc;

import android.content.Context;

import flipboard.gui.FLStaticTextView;
import flipboard.model.FLObject;
import flipboard.service.Section;

import flipboard.toolbox.CommonUtils;

public final class TOCCoverStoryPage extends TileContainer {
    public TOCCoverStoryPage(Context context, Section s) {
        super(context, s);
    }

    @Override
    protected boolean isTileEnabled() {
        return false;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    protected TileView createTile(boolean stateTransitions) {
        return new CoverStoryTileTablet(this, stateTransitions);
    }

    public FLStaticTextView getCoverStoryProvenanceView() {
        // The cast relies on currentTile having been built by createTile in this class.
        return ((CoverStoryTileTablet) currentTile).getCoverStoryProvenanceView();
    }

    @Override
    public void onNotify(Section section, Section.Message message, Object arg) {
        super.onNotify(section, message, arg);
        switch (message) {
            case END_UPDATE: {
                if (section.hasItems()) {
                    // For END_UPDATE the argument is read as an FLObject, whose "changes" flag
                    // tells whether the item list changed.
                    FLObject items = (FLObject) arg;
                    CoverStoryTileTablet tileView = (CoverStoryTileTablet) currentTile;
                    if (items.getBoolean("changes") || CommonUtils.isEmpty(tileView.provenanceView.getText())) {
                        ((TOCCoverStoryPageTablet) getTocPage()).updateProvenance(section.items);
                    }
                }
                break;
            }
        }
    }
}
