/*
 * Turns any object into a 32-bit hash. Long, Integer, Double and Float values go through hashLong,
 * strings are mixed byte by byte, other objects are replaced by their toString result and retried,
 * and null gives 0.
 */
package flipboard.abtest;

/**
 * Murmur-style hash of numbers and strings.
 */
public final class MurmurHash {

	public static int hash(Object input) {
		Object inputObject = input;
		while (inputObject != null) {
			if (inputObject instanceof Long) {
				return hashLong((Long) inputObject);
			} else if (inputObject instanceof Integer) {
				return hashLong((Integer) inputObject);
			} else if (inputObject instanceof Double) {
				// Floating values are hashed by their raw bit pattern, so equal numbers with
				// different boxed types hash differently.
				return hashLong(Double.doubleToRawLongBits((Double) inputObject));
			} else if (inputObject instanceof Float) {
				// The float's int bits are widened to long, so a negative pattern fills the high
				// word with ones.
				return hashLong(Float.floatToRawIntBits((Float) inputObject));
			} else if (inputObject instanceof String) {
				// getBytes uses the platform default charset, so non-ASCII text can hash
				// differently across devices.
				byte[] data = ((String) inputObject).getBytes();
				int i;
				int m = 1540483477;

				int h = ~data.length;
				final int nBlocks = data.length >> 2;

				for (i = 0; i < nBlocks; i++) {
					int ii = i << 2;
					int k = (data[ii + 3] << 24 | ((data[ii + 2] & 255) << 16) |
							((data[ii + 1] & 255) << 8) | (data[ii] & 255));

					k *= m;
					k = k ^ k >>> 24;
					k *= m;

					h *= m;
					h ^= k;
				}

				// Counts the tail bytes after whole 4-byte blocks: a 7-byte string has one block
				// and a tail of 3, the last three bytes.
				i = data.length - (nBlocks << 2);
				if (i != 0) {
					if (i >= 3) {
						h ^= data[data.length - 3] << 16;
					}
					if (i >= 2) {
						h ^= data[data.length - 2] << 8;
					}
					if (i > 0) {
						h ^= data[data.length - 1];
					}
					h *= m;
				}

				h ^= h >>> 13;
				h *= m;
				h ^= h >>> 15;
				return h;
			} else {
				// A toString result of null ends the loop and yields 0.
				inputObject = inputObject.toString();
			}
		}
		return 0;
	}

	/**
	 * Mixes the low 32 bits, then the high 32 bits, into h starting from 0, then applies the same
	 * final shifts as the string path.
	 */
	private static int hashLong(long k) {
		int m = 1540483477;
		int h = 0;

		int low = (int) k;
		low *= m;
		low = low ^ low >>> 24;
		low *= m;

		h *= m;
		h ^= low;

		int high = (int) (k >> 32);
		high *= m;
		high = high ^ high >>> 24;
		high *= m;

		h *= m;
		h ^= high;

		h ^= h >>> 13;
		h *= m;
		h ^= h >>> 15;
		return h;
	}
}
