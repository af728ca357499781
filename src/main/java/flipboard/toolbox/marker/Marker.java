/*
 * Declares no methods; DefaultMarker implements it with an empty body.
 */
package flipboard.toolbox.marker;

public interface Marker {
}
