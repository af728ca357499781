package flipboard.flip;

/* Marker interface. */
public interface FlipMarker {
}
