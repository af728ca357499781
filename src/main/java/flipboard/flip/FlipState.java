/*
 * Three states a flip can be in: flipping, animating or idle.
 */
package flipboard.flip;

public enum FlipState {
    FLIPPING, ANIMATING, IDLE
}
