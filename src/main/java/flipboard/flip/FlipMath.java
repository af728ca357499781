/*
 * Float pi and a clamp helper; FlipPageLayout uses both to keep flip angles within zero to pi.
 */
package flipboard.flip;

/** Miscellaneous math operations. */
final class FlipMath
{
    static float PI = (float) Math.PI;

    /** Returns the value clamped to the range [min, max]. */
    static float clamp(float value, float min, float max)
    {
        if (value < min) return min;
        else if (value > max) return max;
        else return value;
    }
}
