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

    ImageGroup.ImageGroupLayout layout = ImageGroup.ImageGroupLayout.SINGLE;

    public final int getCount() {
        return images.size();
    }

    public final ImageLayoutRect getImageLayout(int position) {
        // position must be below the current layout's rectangle count, which need not equal
        // getCount.
        return layout.imageLayouts[position];
    }

    /*
     * Fixed arrangements of one to four images, each built when the enum is created by turning
     * four-number float arrays into ImageLayoutRect objects.
     */

    enum ImageGroupLayout {

        SINGLE(new float[] {0, 0, 1F, 1F}),

        /**
         * The numbers are fractions of the group: the first number moves from 0 to 0.5 while the third
         * is 0.5 in both entries, so the two entries cover the unit range without overlap.
         */
        DOUBLE_PORT(
                new float[] {0, 0, 0.5F, 1F},
                new float[] {0.5F, 0, 0.5F, 1F}),

        DOUBLE_LAND(
                new float[] {0, 0, 1F, 0.5F},
                new float[] {0, 0.5F, 1F, 0.5F}),

        TRIPLE_ONE_PORT_TWO_LAND(
                new float[] {0, 0, 0.5F, 1F},
                new float[] {0.5F, 0, 0.5F, 0.5F},
                new float[] {0.5F, 0.5F, 0.5F, 0.5F}),

        TRIPLE_ONE_LAND_TWO_PORT(
                new float[] {0, 0, 1F, 0.5F},
                new float[] {0, 0.5F, 0.5F, 0.5F},
                new float[] {0.5F, 0.5F, 0.5F, 0.5F}),

        QUAD(
                new float[] {0, 0, 0.5F, 0.5F},
                new float[] {0.5F, 0, 0.5F, 0.5F},
                new float[] {0, 0.5F, 0.5F, 0.5F},
                new float[] {0.5F, 0.5F, 0.5F, 0.5F});

        final ImageLayoutRect[] imageLayouts;
        final int imageLayoutCount;

        private ImageGroupLayout(float[]... layouts) {
            // imageLayoutCount always equals the number of arrays given; for example, 4 for QUAD.
            imageLayoutCount = layouts.length;
            imageLayouts = new ImageLayoutRect[imageLayoutCount];
            for (int i = 0; i < imageLayoutCount; i++) {
                float[] layout = layouts[i];
                imageLayouts[i] = new ImageLayoutRect(layout[0], layout[1], layout[2], layout[3]);
            }
        }
    }
}
