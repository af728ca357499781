package flipboard.toolbox;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Miscellaneous Java programming convenience methods.
 */
public final class CommonUtils {

    /**
     * Computes the SHA1 hash of a string.
     *
     * @param data Input string to hash.
     * @return A hex string that represents the SHA1 hash of input data.
     */
    public static String sha1(String data) {
        try {
            // The string is encoded with the platform default charset, so the hash of non-ASCII
            // text depends on the platform.
            byte[] buffer = data.getBytes();
            MessageDigest messagedigest = MessageDigest.getInstance("SHA1");
            messagedigest.update(buffer, 0, buffer.length);
            byte[] digest = messagedigest.digest();
            // The 20 digest bytes are read as five big-endian ints, giving 40 hex digits; %x masks
            // each int so negatives stay 8 digits.
            return Format.format("%08x%08x%08x%08x%08x",
                    readInt(digest, 0), readInt(digest, 4), readInt(digest, 8), readInt(digest, 12),
                    readInt(digest, 16));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("SHA1: " + e.getMessage());
        }
    }

    /**
     * {@link #sha1(String)} helper.
     */
    private static int readInt(byte[] bytes, int start) {
        return (((bytes[start] & 0xFF) << 24) + ((bytes[start + 1] & 0xFF) << 16) +
                ((bytes[start + 2] & 0xFF) << 8) + (bytes[start + 3] & 0xFF));
    }

    /**
     * Closes a closeable, printing instead of throwing any exception.
     *
     * Highly useful for cleanup in finally blocks.
     */
    public static void closeQuietly(Closeable cacheCount) {
        try {
            if (cacheCount != null) cacheCount.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a file or a directory along with everything under it.
     */
    public static boolean deleteRecursively(File dir) {
        deleteContents(dir);
        // Failed deletions of children are ignored; they surface only as a false return here, when
        // the directory is not empty.
        return dir != null && dir.delete();
    }

    public static void deleteContents(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        // listFiles can return null for an unreadable directory, and the loop then throws.
        for (File file : files) {
            if (file.isDirectory()) {
                deleteRecursively(file);
            } else {
                file.delete();
            }
        }
    }

    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isBlank(String string) {
        return string == null || string.trim().length() == 0;
    }

    public static boolean isEmpty(CharSequence string) {
        return string == null || string.length() == 0;
    }

    /**
     * Checks if the contents of two strings are equal ignoring spaces and case differences.
     *
     * @param s1 First string to compare.
     * @param s2 Second string to compare.
     * @return True if the strings match; false otherwise.
     */
    public static boolean equalsIgnoreSpaceCase(String s1, String s2) {
        int len1 = s1.length();
        int len2 = s2.length();
        int i1 = 0;
        int i2 = 0;
        while (i1 < len1 && i2 < len2) {
            char c1 = s1.charAt(i1++);
            char c2 = s2.charAt(i2++);
            if (c1 == c2) {
                continue;
            }
            if (c1 == ' ') {
                // A space on one side is skipped by holding the other index, so "a b" equals "AB".
                i2--;
            } else if (c2 == ' ') {
                i1--;
            } else if (Character.toLowerCase(c1) != Character.toLowerCase(c2)) {
                return false;
            }
        }
        // Trailing spaces left in either string make the result false.
        return (i1 == len1 && i2 == len2);
    }

    /**
     * Returns the string representation of a char sequence, but avoids converting null to the string
     * "null".
     */
    public static String nullToEmpty(CharSequence s) {
        return (s == null ? "" : s.toString());
    }

    /**
     * Safe method for retrieving a string representation of an object.
     *
     * @param object The object to return a string representation of
     * @return String representation of the object or null if the input 'object' is null.
     */
    public static String toStringOrNull(Object object) {
        return (object != null ? object.toString() : null);
    }

    /**
     * Returns a size in human readable form.
     */
    public static String humanReadableSize(long size) {
        // The trailing L forces long arithmetic; without it the int product would overflow to 0.
        long tb = 1024 * 1024 * 1024 * 1024L;
        long gb = 1024 * 1024 * 1024;
        long mb = 1024 * 1024;
        long kb = 1024;
        if (size >= tb * 10) {
            return Format.format("%dTB", size / tb);
        } else if (size >= tb) {
            return Format.format("%.1fTB", size / ((float) tb));
        } else if (size >= gb * 10) {
            return Format.format("%dGB", size / gb);
        } else if (size >= gb) {
            return Format.format("%.1fGB", size / ((float) gb));
        } else if (size >= mb * 10) {
            return Format.format("%dMB", size / mb);
        } else if (size >= mb) {
            return Format.format("%.1fMB", size / ((float) mb));
        } else if (size >= kb * 100) {
            return Format.format("%dKB", size / kb);
        } else if (size >= kb) {
            return Format.format("%.1fKB", size / (float) kb);
        } else if (size == 0) {
            return "0";
        } else {
            return Format.format("%d", size);
        }
    }

    /**
     * Returns the power of two that is equal to or greater than some input value.  Examples:
     *
     * <ul>
     *     <li>2 -&gt; 2</li>
     *     <li>3 -&gt; 4</li>
     *     <li>10 -&gt; 16</li>
     * </ul>
     *
     * @param x An integer value.
     * @return The closest power of two equal to or greater than the input value.
     */
    public static int nextPowerOfTwo(int x) {
        // Inputs of 0, 1 and Integer.MIN_VALUE+1 and below do not follow the rule; 1 gives 2, and
        // 0 gives 0.
        return Integer.highestOneBit(x - 1) << 1;
    }

    /**
     * Truncates string to a given size, adding ellipses.  Optimally it will chop off a word and
     * insert the ellipses without going over the max size.
     * @param string The string to truncate.
     * @param maxLength The maximum length of the string after truncation.
     * @return A new truncated string or the input string if it was shorter than maxLength.
     */
    public static String ellipsize(String string, int maxLength) {
        if (string != null && string.length() >= maxLength) {
            // Searching from index maxLength means a space exactly at the limit counts as a break
            // point.
            int lastSpaceBefore = string.lastIndexOf(' ', maxLength);
            // A word break is used only when it falls in the second half and leaves room;
            // otherwise the text is cut hard at maxLength - 3. The single "…" char keeps the
            // result within maxLength.
            if (lastSpaceBefore < maxLength / 2 || lastSpaceBefore + 3 >= maxLength) {
                string = string.substring(0, maxLength - 3) + "…";
            } else {
                string = string.substring(0, lastSpaceBefore) + "…";
            }
        }
        return string;
    }

    /**
     * Given the input string the method forces the first character of the string to be upper case.
     * This method has no effect on the rest of the string.
     *
     * @param s An input string.
     * @return The input string with the first character forced to upper case, or the string itself if
     *         it was null or empty.
     */
    public static String capitalize(String s) {
        if (s != null && s.length() > 0) {
            s = s.substring(0, 1).toUpperCase() + s.substring(1);
        }
        return s;
    }

    /**
     * Clamps a value within a given range.  The bounds may be given in either order.
     *
     * @return The value if it lies inside the input range, or the boundary it is closest to if
     *         it lies on the outside.
     */
    public static float clamp(float val, float min, float max) {
        if (min < max) {
            return Math.max(min, Math.min(val, max));
        } else {
            return Math.max(max, Math.min(val, min));
        }
    }

    /**
     * Clamps an integer to the range between zero and the given bound, which may be
     * positive or negative.
     *
     * @param val   The incoming value to be clamped.
     * @param range The clipping edge; the other edge is zero.
     * @return The clipped value.
     */
    public static int clamp(int val, int range) {
        int max;
        int min;
        if (range > 0) {
            min = 0;
            max = range;
        } else {
            min = range;
            max = 0;
        }
        return Math.max(min, Math.min(val, max));
    }

    /**
     * Attempts to print a JSON string with elegance.  If the input string is invalid JSON the method
     * returns the string untouched.
     *
     * @param json A valid or invalid JSON string.
     * @return A JSON string suitable for human visual parsing.
     */
    public static String prettyPrintJson(String json) {
        try {
            // Escaped slashes written by toString are turned back into plain '/'.
            json = new JSONObject(json).toString(8).replaceAll("\\\\/", "/");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Helper to return the maximum of the first three given integers.
     * @param values The numbers to compare; at least three are required.
     * @return The largest of the first three values.
     */
    public static int maxOf(int... values) {
        int max = Integer.MIN_VALUE;
        // Only indices 0 to 2 are read; fewer than three values throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 3; i++) {
            max = Math.max(max, values[i]);
        }
        return max;
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... objects) {
        List<T> list;
        if (objects == null || objects.length == 0) {
            list = Collections.emptyList();
        } else if (objects.length == 1) {
            list = Collections.singletonList(objects[0]);
        } else {
            // Two or more elements wrap the caller's array without copying it.
            list = new ArrayBackedList<T>(objects);
        }
        return list;
    }

    /**
     * Computes the size of a file, or of all files under a directory, by adding up the values
     * reported by File.length().
     * @param filum The directory or file to get the size of
     * @return The size of the file or directory in bytes.
     * @see File#length()
     */
    public static long sizeOf(File filum) {
        long blockCount = 0;
        if (filum != null) {
            if (filum.isDirectory()) {
                File[] list = filum.listFiles();
                // listFiles may return null, which makes this loop throw.
                for (File f : list) {
                    blockCount += sizeOf(f);
                }
            } else {
                blockCount += filum.length();
            }
        }
        return blockCount;
    }

    /**
     * Count the number of files in a directory
     * @param filum The directory or file to start counting from
     * @return The number of files in the directory.
     */
    public static int countFiles(File filum) {
        int count = 0;
        if (filum != null) {
            if (filum.isDirectory()) {
                File[] list = filum.listFiles();
                for (File f : list) {
                    count += countFiles(f);
                }
            } else {
                count = 1;
            }
        }
        return count;
    }
}
