/*
 * Lets an object receive a FlipmagGlobals instance through a single setter.
 */
package flipboard.gui.item;

public interface FlipmagGlobalsSetter {
    void setFlipmagGlobals(FlipmagGlobals globals);
}
