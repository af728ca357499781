package flipboard.gui.item;

import flipboard.json.JsonBean;

public class FlipmagDetailView$Size extends JsonBean {
    public final float height;
    public final float width;

    /**
     * Argument order is width then height.
     */
    FlipmagDetailView$Size(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
