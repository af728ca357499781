/*
 * Mutable holder pairing a string with an integer index.
 */
package flipboard.service;

public final class IndexedString {
    public int index;
    public String text;

    public IndexedString(int index, String text) {
        this.index = index;
        this.text = text;
    }
}
