/*
 * Caches the child views of one default row in SubsectionAdapter; it is stored as the row's tag so
 * rebinding skips findViewById.
 */
package flipboard.activities;

import flipboard.gui.FLMediaView;
import flipboard.gui.TextHost;

final class RowViewHolder {
    final SubsectionAdapter adapter;

    RowViewHolder(SubsectionAdapter subsectionAdapter) {
        adapter = subsectionAdapter;
    }

    TextHost bottomText;
    FLMediaView icon;
    TextHost topSuffix;
    TextHost topText;
    TextHost unreadView;
}
