package flipboard.app.flipping;

/**
 * A GL texture a page no longer needs, kept with its size so a page of the same texture size can
 * reuse it instead of generating a new one (see FlipPage2.loadTexture).
 */
final class RecycledTexture {
    final int textureId;
    final int width;
    final int height;

    RecycledTexture(int textureId, int width, int height) {
        this.textureId = textureId;
        this.width = width;
        this.height = height;
    }
}
