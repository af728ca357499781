package flipboard.gui;

/**
 * Place of one image in an ImageGroup layout, as fractions of the group's width and height.
 */
final class ImageLayoutRect {
    final float x;
    final float y;
    final float width;
    final float height;

    ImageLayoutRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
