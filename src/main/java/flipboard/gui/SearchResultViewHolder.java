/*
 * Cached child views of a third-party search result row, kept in its tag.
 */
package flipboard.gui;

final class SearchResultViewHolder {
    FLMediaView iconView;
    TextHost topTextView;
    TextHost topTextSuffixView;
    TextHost bottomTextView;
    FLMediaView verifiedImageView;
}
