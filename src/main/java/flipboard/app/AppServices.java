/*
 * Holds one shared Marker, a DefaultMarker created once when the class loads.
 */
package flipboard.app;

import flipboard.toolbox.marker.DefaultMarker;
import flipboard.toolbox.marker.Marker;

public final class AppServices {
	public static final Marker flipboard;

	static {
		flipboard = new DefaultMarker();
	}
}
