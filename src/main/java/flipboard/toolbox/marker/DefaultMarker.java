/*
 * Implements Marker with no members, so an instance carries no state.
 */
package flipboard.toolbox.marker;

public final class DefaultMarker implements Marker {
}
