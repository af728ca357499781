/*
 * Pairs a string key with an Image as a value object. Equality and hash code both depend on the
 * two fields, and either may be null, so instances can serve as map keys or set members.
 */
package flipboard.gui.section.cover;

import flipboard.model.Image;

import java.util.Arrays;

public final class CoverKey {
    public String key;
    public Image image;

    public CoverKey(String key, Image image) {
        this.key = key;
        this.image = image;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CoverKey coverKey = (CoverKey) o;

        if (key != null ? !key.equals(coverKey.key) : coverKey.key != null) return false;
        return image != null ? image.equals(coverKey.image) : coverKey.image == null;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{key, image});
    }
}
