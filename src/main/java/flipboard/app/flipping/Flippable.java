/*
 * Implemented by views that FlipUtil switches into or out of flip mode with a page offset.
 */
package flipboard.app.flipping;

public interface Flippable {
	void setFlipActive(boolean active, int offset);
}
