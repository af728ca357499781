/*
 * Contract for carousel pages: ItemAdapter2 calls setSize once on creation, and ScrollStateRelay
 * calls setPosition repeatedly while the pager scrolls.
 */
package flipboard.gui;

public interface PositionAwareView {
    /**
     * -1 = completely offscreen to the left
     * 0 = directly centered
     * 1 = completely offscreen to the right
     */
    void setPosition(float position);
    /**
     * Tells the view how much space it has available to it.
     *
     * @param viewWidth total width of this view
     * @param containerWidth width of the container showing this view
     */
    void setSize(int viewWidth, int containerWidth);
}
