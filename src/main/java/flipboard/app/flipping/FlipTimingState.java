/*
 * Mutable record of one flip's start and end positions, deltas, times and running flag.
 */
package flipboard.app.flipping;

final class FlipTimingState {
    FlipTimingState(FlipTarget flipper) {
        this.flipper = flipper;
    }

    final FlipTarget flipper;

    int startX;
    int startY;
    int endX;
    int endY;
    int deltaX;
    int deltaY;
    long startTime;
    long endTime;

    boolean running;
}
