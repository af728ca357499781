/*
 * Draws the bottom-left corner face. While it is visible, it swaps its label and target rotation
 * as the page angle crosses flipThreshold, and FlipFace.draw animates the turn and rebuilds the
 * label texture.
 */
package flipboard.app.flipping;

import android.graphics.Typeface;

public final class FrontFlipFace extends FlipFace {
    public static float flipThreshold = 2.1415927f;

    private final String firstText, secondText;

    public FrontFlipFace(FlipView2 view, FlipHost host, String firstText, String secondText, int margin, Typeface typeface) {
        super(view, host, margin, typeface);
        this.firstText = firstText;
        this.secondText = secondText;
        // Starts with secondText, matching the 0 target that the at-or-above-threshold branch
        // uses.
        setText(secondText);
    }

    @Override
    protected final void updateBuffers() {
        super.updateBuffers();
        // Place face in the bottom left corner
        translateY = (height / -2f + margin) + faceHeight / 2f;
        translateX = (totalWidth / -2 + margin) + faceWidth / 2f;
    }

    @Override
    protected final void onAngleChanged(float newAngle) {
        super.onAngleChanged(newAngle);
        // Hidden faces ignore angle changes, so a face made visible keeps its old target and text
        // until the next angle change.
        if (visible) {
            if (newAngle < flipThreshold) {
                // Front
                if (faceTargetAngle != 180) {
                    faceTargetAngle = 180;
                    pageManager.glSurfaceView.getContext();
                    setText(firstText);
                    lastUpdateTime = System.currentTimeMillis();
                }
            } else {
                // Back
                if (faceTargetAngle != 0) {
                    faceTargetAngle = 0;
                    pageManager.glSurfaceView.getContext();
                    setText(secondText);
                    lastUpdateTime = System.currentTimeMillis();
                }
            }
        }
    }


}
