/*
 * Receives the distance of an over-flip in progress and the fling velocity.
 */
package flipboard.flip;

public interface OverFlipListener {
    void onFlipProgress(float distance);

    void onFlipFling(float velocity);
}
