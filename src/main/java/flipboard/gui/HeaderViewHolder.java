/*
 * Cached header row views; the icon is only filled for top headers.
 */
package flipboard.gui;

final class HeaderViewHolder {
    TextHost titleView;
    FLMediaView iconView;
}
