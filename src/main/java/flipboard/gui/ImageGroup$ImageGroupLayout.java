/*
 * Fixed arrangements of one to four images, each built when the enum is created by turning
 * four-number float arrays into ImageLayoutRect objects.
 */
package flipboard.gui;

enum ImageGroup$ImageGroupLayout {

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

    private ImageGroup$ImageGroupLayout(float[]... layouts) {
        // imageLayoutCount always equals the number of arrays given; for example, 4 for QUAD.
        imageLayoutCount = layouts.length;
        imageLayouts = new ImageLayoutRect[imageLayoutCount];
        for (int i = 0; i < imageLayoutCount; i++) {
            float[] layout = layouts[i];
            imageLayouts[i] = new ImageLayoutRect(layout[0], layout[1], layout[2], layout[3], (byte) 0);
        }
    }
}
