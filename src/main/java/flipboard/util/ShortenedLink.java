/*
 * Immutable holder that pairs two strings, first and second.
 */
package flipboard.util;

public final class ShortenedLink {
    public final String first;
    public final String second;

    public ShortenedLink(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
