/*
 * Lets an object receive an integer level through setLevel.
 */
package flipboard.util;

public interface Leveled {
    void setLevel(int i);
}
