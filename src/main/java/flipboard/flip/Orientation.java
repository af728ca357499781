/*
 * Two axes along which pages are laid out and flipped.
 */
package flipboard.flip;

public enum Orientation {
    HORIZONTAL, VERTICAL
}
