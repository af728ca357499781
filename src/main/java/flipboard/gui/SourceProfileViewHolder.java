/*
 * Cached icon, title and subtitle views of a source or profile row.
 */
package flipboard.gui;

import android.widget.ImageView;

final class SourceProfileViewHolder {
    ImageView iconView;
    UsernameTextView titleView;
    FLLabelTextView subtitleView;
}
