/*
 * Cached label of a see-all or collapsed search row.
 */
package flipboard.gui;

final class SeeAllViewHolder {
    FLLabelTextView seeAllTextView;
}
