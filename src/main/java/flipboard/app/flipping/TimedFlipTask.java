/*
 * Moves a page through a timed swing away from angle PI and back, reposting itself every 10 ms
 * until duration passes, then resets the owner's flip state and finishes the page.
 */
package flipboard.app.flipping;

import flipboard.toolbox.DisplayUtil;

final class TimedFlipTask extends CancellableFlipTask {

    final FlipTarget target;
    final float distance;
    final int duration;
    final FlipPage2 page;

    private final float initialVelocity;
    private final float acceleration;

    private float velocity;
    private long startTime = System.currentTimeMillis();

    TimedFlipTask(FlipTarget target, float distance, int duration, FlipPage2 page) {
        super(target);
        this.target = target;
        this.distance = distance;
        this.duration = duration;
        this.page = page;
        // With distance d, velocity runs from -sqrt(d) to +sqrt(d) over the duration, so the angle
        // starts and ends at PI and dips by d degrees at the halfway point; d = 30 gives about PI
        // - 0.52.
        initialVelocity = (float)(Math.sqrt(4f * distance) / -2d);
        this.acceleration = initialVelocity * -2f / duration;
    }

    @Override
    public final void run() {
        if (!cancelled) {
            long time = System.currentTimeMillis() - startTime;
            velocity = initialVelocity + time * acceleration;
            // 57.29578 is the number of degrees per radian
            float angle = (float) (Math.PI - (-1.0 * Math.pow(velocity, 2) + distance) / 57.295780181884766);
            page.setAngle(angle);
            // The angle is forced back to exactly PI, because the last computed angle overshoots
            // once time passes duration.
            if (time > duration && !cancelled) {
                target.resetFlipState();
                page.setAngle((float)Math.PI);
                page.isLoading = false;
                page.isActive = false;
                page.hasAnimation = false;
                target.onPageFinished(page);
            } else {
                DisplayUtil.postDelayed(10, this);
            }
        }
    }

}
