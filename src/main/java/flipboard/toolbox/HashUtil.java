package flipboard.toolbox;

public final class HashUtil {
    /**
     * @param values The integers to hash.
     * @return A well defined hash value for the combination of integers.
     */
    public static int hashOf(int... values) {
        // Each step adds h * 31 + val to h, which is 32 * h + val. Overflow wraps silently.
        int h = 0;
        for (int val : values) {
            h += (h * 31) + val;
        }
        return h;
    }
}
