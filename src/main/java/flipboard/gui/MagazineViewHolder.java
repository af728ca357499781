/*
 * Cached child views of a magazine search row, stored in its tag.
 */
package flipboard.gui;

final class MagazineViewHolder {
    FLMediaView imageView;
    FLLabelTextView titleView;
    FLLabelTextView authorView;
    FLLabelTextView metricsView;
    FLTextView descriptionView;
}
