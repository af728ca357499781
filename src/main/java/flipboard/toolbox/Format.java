/*
 * Expands a printf-like format lazily: toString parses it once into a FormatBuffer that is given
 * this Format. Each percent sign is read as an optional argument index or width, then flags, then
 * a width taken from the arguments, then a precision. The conversion character and its argument
 * are then passed to the buffer. The fields hold the current placeholder's width, precision and
 * flags. Errors go through reportException rather than being thrown, and a missing argument prints
 * "???".
 */
package flipboard.toolbox;

import java.util.Iterator;

/**
 * String formatting in the style of <code>String.format()</code>.
 * Features include:
 *
 * <ul>
 * <li> Allows re-indexing of arguments. For example, the placeholder
 *      <code>%4$s</code> indexes the 4th argument, instead of treating
 *      it as if it were the next unspecified. </li>
 *
 * <li> Allows a width for the argument to be taken from the
 *      arguments ("<code>%*d</code>") instead of placing the width
 *      constants explicitly into the format string. </li>
 *
 * <li> Supports a "group separator" flag (<code>,</code>). </li>
 *
 * <li> Appends a stack trace with the <code>%t</code> and
 *      <code>%T</code> conversions.</li>
 *
 * <li> Provides static <code>join()</code> methods to
 *      join text elements into a string.</li>
 * </ul>
 *
 * Malformed formats and missing arguments are reported on standard
 * output instead of being thrown.
 */
public final class Format {
	final String format;
	final Object[] args;
	FormatBuffer output;
	int width;
	int precision;
	boolean widthFromArgs;
	boolean grouping;
	boolean leftAlign;
	boolean zeroPad;

	/**
	 * Creates a formatted string.
	 *
	 * @param form The format specification.
	 * @param args The arguments to be formatted.
	 * @return The formatted string.
	 */
	public static String format(String form, Object ... args) {
		return new Format(form, args).toString();
	}

	/**
	 * Joins text together using a separator.  For example, joining the
	 * elements "array" and "test" with ", " will produce the result "array, test".
	 *
	 * @param separator The separator to be used.
	 * @param elements The elements to be joined, of which toString() will be called.
	 * @return The joined elements as a string.
	 */
	public static String join(String separator, Iterable elements) {
		StringBuilder sb = new StringBuilder();
		Iterator i = elements.iterator();
		// The counter ii only decides whether a separator goes before an element. An empty
		// iterable gives "", and a single element gets no separator.
		for (int ii = 0; i.hasNext(); ++ii) {
			Object o = i.next();
			if (ii > 0) {
				sb.append(separator);
			}
			sb.append(o.toString());
		}

		return sb.toString();
	}

	/**
	 * Joins text together using a separator.  For example, with a describer
	 * that upper-cases each string, joining the elements "array" and "test"
	 * with ", " will produce the result "ARRAY, TEST".
	 *
	 * @param separator The separator to be used.  This separator will NOT be transformed
	 *        by the describer.
	 * @param elements The elements to be joined.
	 * @param describer The function to be used to describe the elements.
	 * @return The joined elements as a string.
	 */
	public static <T> String joinMapped(String separator, Iterable<T> elements, Describer<T> describer) {
		StringBuilder sb = new StringBuilder();
		Iterator i = elements.iterator();
		for (int ii = 0; i.hasNext(); ++ii) {
			Object pp =  i.next();
			String s = describer.describe((T) pp);
			if (ii > 0) {
				sb.append(separator);
			}
			sb.append(s);
		}

		return sb.toString();
	}

	private Format(String format, Object ... args) {
		this.format = format;
		this.args = args;
	}

	/**
	 * Returns true after reporting once pos has run off the end, so parse can stop and keep
	 * whatever it already wrote.
	 */
	private boolean isOutOfBounds(int pos, int limit) {
		if (pos >= limit) {
			reportException(new Format.Exception("malformed format: %s at index %d", format, pos));
			return true;
		}

		return false;
	}

	final void parse(String form, Object[] args) {
		int n = form.length();
		int ai = 0;

		// ai counts arguments used in order; explicit indexes such as %2$s do not advance it.
		for (int i = 0; i < n; i++) {
			char c = form.charAt(i);
			if (c != '%') {
				output.appendChar(c);
				continue;
			}

			int pos = i;
			int argIndex = 0;

			width = 0;
			i++;
			if (isOutOfBounds(i, n)) {
				return;
			}

			c = form.charAt(i);

			// For "%12$s" the digits build 12, and the '$' makes that argIndex and steps past it.
			// For "%5d" the 5 becomes the width and i is left on 'd'.
			if (c >= '1' && c <= '9') {
				// A leading number is either an argument index (followed by '$') or the width
				int width = c - '0';
				while (++i < n) {
					c = form.charAt(i);
					if (c >= '0' && c <= '9') {
						width = (width * 10) + (c - '0');
						continue;
					}

					if (c == '$') {
						argIndex = width;
						i++;
					}
					else {
						this.width = width;
					}
					break;
				}
			}

			if (isOutOfBounds(i, n)) {
				return;
			}

			widthFromArgs = false;
			zeroPad = false;
			grouping = false;
			leftAlign = false;
			// Also reached after an argument index, since width was reset to 0, so "%2$-5s" still
			// reads its flag and width.
			if (this.width == 0) {
				for ( ; ; ) {
					c = form.charAt(i);
					if (c == '*') {
						widthFromArgs = true;
					}
					else if (c == '0') {
						zeroPad = true;
					}
					else if (c == '-') {
						leftAlign = true;
					}
					else if (c == ',') {
						grouping = true;
					}
					else {
						break;
					}
					// Running off the end here is caught by the bounds check below.
					if (++i >= n) {
						break;
					}
				}

				if (isOutOfBounds(i, n)) {
					return;
				}

				this.width = 0;

				if (widthFromArgs) {
					// With '*', the width comes from the next argument in order, cast to Number.
					// If no argument is left, the width stays 0 and parsing goes on.
					if (ai >= args.length) {
						Format.Exception e = new Format.Exception("missing argument for %s at index %d",
								form.substring(pos, i + 1), pos);
						reportException(e);
					}
					else {
						Object arg = args[ai++];
						this.width = ((Number)arg).intValue();
					}
				}
				else {
					while (c >= '0' && c <= '9') {
						this.width = (this.width * 10) + (c - '0');
						if (++i >= n) {
							break;
						}
						c = form.charAt(i);
					}
				}
			}

			if (isOutOfBounds(i, n)) {
				return;
			}

			// -1 means no precision was given; "." with no digits gives 0, and "%.3f" gives 3.
			precision = -1;
			if (c == '.') {
				precision = 0;
				while (++i < n) {
					c = form.charAt(i);
					if (c < '0' || c > '9') {
						break;
					}

					precision = (precision * 10) + (c - '0');
				}
			}

			if (isOutOfBounds(i, n)) {
				return;
			}

			// "%%" writes one percent sign and uses no argument.
			if (c == '%') {
				output.appendChar('%');
				continue;
			}

			// 't' and 'T' append the stack trace of a new exception at the current width, using no
			// argument. The boolean passed is true only for 'T'.
			boolean dumpStack = c == 't' || c == 'T';
			if (dumpStack) {
				this.output.appendThrowable(new Format.Exception("dump stack"), c == 'T', width);
				continue;
			}

			// argIndex counts from 1: "%1$s" reads args[0], and an index past the end prints
			// "???".
			if (argIndex > 0) {
				if (argIndex > args.length) {
					Format.Exception e = new Format.Exception("missing argument for %s at index %d",
							form.substring(pos, i + 1), pos);

					reportException(e);
					output.appendFormatted('s', "???");
					continue;
				}

				output.appendFormatted(c, args[argIndex - 1]);
				continue;
			}

			// When the arguments run out, "???" is printed in place of the value.
			if (ai >= args.length) {
				Format.Exception e = new Format.Exception("missing argument for %s at index %d",
						form.substring(pos, i + 1), pos);

				reportException(e);
				output.appendFormatted('s', "???");
				continue;
			}

			output.appendFormatted(c, args[ai++]);
		}
	}

	/**
	 * Expands a nested format into this one's output; the placeholder being written keeps its
	 * width, precision and flags.
	 */
	final void appendFormat(String form, Object[] args) {
		int width = this.width;
		int precision = this.precision;
		boolean widthFromArgs = this.widthFromArgs;
		boolean grouping = this.grouping;
		boolean leftAlign = this.leftAlign;
		boolean zeroPad = this.zeroPad;
		parse(form, args);
		this.width = width;
		this.precision = precision;
		this.widthFromArgs = widthFromArgs;
		this.grouping = grouping;
		this.leftAlign = leftAlign;
		this.zeroPad = zeroPad;
	}

	static void reportException(RuntimeException e) {
        System.out.println("ERROR: suppressing format exception: " + e);
	}

	final static char[] UPPER_HEX_DIGITS = "0123456789ABCDEF".toCharArray();
	final static char[] LOWER_HEX_DIGITS = "0123456789abcdef".toCharArray();

	@Override
	public final String toString() {
		// Parsing happens at most once and only when there are arguments. With none, the format
		// comes back unchanged, so "100%%" stays "100%%".
		if (args.length > 0 && output == null) {
			output = new FormatBuffer(this, format.length() * 3);
			parse(format, args);
		}

		if (output == null) {
			return format;
		}

		return output.toString();
	}

	/*
	 * A runtime exception whose message is built by Format from a pattern and arguments.
	 */

	/** Reports syntax errors in the form string. */
	static class Exception extends RuntimeException {
		Exception(String form, Object ... args) {
			super(new Format(form, args).toString());
		}
	}
}
