/*
 * Draws the top-left corner face and switches it between two labels as the flip angle crosses
 * flipThreshold. setAngle chooses a target rotation and a text, and FlipFace.draw then animates
 * the turn and rebuilds the label texture.
 */
package flipboard.app.flipping;

import android.graphics.Typeface;

public final class BackFlipFace extends FlipFace {
    public static float flipThreshold = 1.0f;
    private final String firstText, secondText;

    public BackFlipFace(FlipView2 view, FlipHost host, String firstText, String secondText, int margin, Typeface typeface) {
        super(view, host, margin, typeface);
        this.firstText = firstText;
        this.secondText = secondText;
        setText(firstText);
    }

    @Override
    protected final void updateBuffers() {
        super.updateBuffers();
        // Place face in the top left corner
        translateY = height / 2f - margin - faceHeight / 2f;
        translateX = (totalWidth / -2 + margin) + faceWidth / 2f;
    }

    @Override
    public final void setAngle(float newAngle) {
        super.setAngle(newAngle);
        if (newAngle > flipThreshold) {
            // Back
            if (faceTargetAngle != 180) {
                faceTargetAngle = 180;
                setText(secondText);
                lastUpdateTime = System.currentTimeMillis();
            }
        } else {
            // Front
            if (faceTargetAngle != 0) {
                faceTargetAngle = 0;
                setText(firstText);
                lastUpdateTime = System.currentTimeMillis();
            }
        }
    }
}
