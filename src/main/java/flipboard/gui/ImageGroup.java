/*
 * Pairs a list of images with one fixed arrangement, which defaults to a single full-size
 * rectangle.
 */
package flipboard.gui;

import flipboard.model.Image;

import java.util.ArrayList;
import java.util.List;

/*
 * Represents a set of flipboard.model.Image and the layout used to
 * display them.
 */
public final class ImageGroup {

    final List<Image> images = new ArrayList<Image>();

    ImageGroup$ImageGroupLayout layout = ImageGroup$ImageGroupLayout.SINGLE;

    public final int getCount() {
        return images.size();
    }

    public final ImageLayoutRect getImageLayout(int position) {
        // position must be below the current layout's rectangle count, which need not equal
        // getCount.
        return layout.imageLayouts[position];
    }
}
