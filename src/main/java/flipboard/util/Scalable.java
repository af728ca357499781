/*
 * Gives read and write access to a float scale factor.
 */
package flipboard.util;

public interface Scalable {
    float getScale();

    void setScale(float f);
}
