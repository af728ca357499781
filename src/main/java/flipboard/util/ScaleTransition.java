/*
 * Animates a Scalable from its current scale to a target scale over a duration, starting as soon
 * as it is constructed.
 */
package flipboard.util;

public final class ScaleTransition extends Animation2 {
    final float endScale;

    final Scalable view;

    final float startScale;

    public ScaleTransition(Scalable view, float endScalable, int duration) {
        super(view, duration);
        this.view = view;
        this.startScale = view.getScale();
        this.endScale = endScalable;
        start();
    }

    @Override
    protected final void update(float progress) {
        // Linear interpolation: going from 1.0 to 2.0, progress 0.5 sets 1.5.
        view.setScale(startScale + ((endScale - startScale) * progress));
    }
}
