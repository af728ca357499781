package flipboard.gui.item;

import flipboard.json.JsonBean;

/**
 * Page dimensions for both orientations, carried as a JSON bean.
 */
public class FlipmagDetailView$PageSizes extends JsonBean {

    public final FlipmagDetailView$Size landscape;
    public final FlipmagDetailView$Size portrait;

    /**
     * Argument order is portrait then landscape, the reverse of the field order.
     */
    FlipmagDetailView$PageSizes(FlipmagDetailView$Size portrait, FlipmagDetailView$Size landscape) {
        this.portrait = portrait;
        this.landscape = landscape;
    }
}
