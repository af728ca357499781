/*
 * A JSON bean that carries one value, the toolbar height, set at construction.
 */
package flipboard.gui.item;

import flipboard.json.JsonBean;

public class FlipmagGlobals extends JsonBean {
    public int toolbarHeight;

    public FlipmagGlobals(int toolbarHeight) {
        this.toolbarHeight = toolbarHeight;
    }
}
