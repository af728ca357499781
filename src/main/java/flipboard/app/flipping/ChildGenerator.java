/*
 * Supplies a FlipPage on demand when a FlipChildView has no child.
 */
package flipboard.app.flipping;

public interface ChildGenerator {
    FlipPage createChild();
}
