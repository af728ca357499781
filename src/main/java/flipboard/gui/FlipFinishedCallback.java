/*
 * Invoked for FlipItemSheet after a flip into a magazine is started or completed.
 */
package flipboard.gui;

public interface FlipFinishedCallback {

    void onFlipped();
}
