package flipboard.toolbox;

/**
 * Used internally by {@link Format Format} to build formatted strings.
 *
 * Ideally you never want to call methods in this class directly.
 */
final class FormatBuffer implements CharSequence {

    // The actual buffer where the formatted output is stored.  Methods of this class continuously
    // resize this buffer by invoking ensureCapacity() when the number of characters to be written
    // exceeds the current buffer size.
    private char[] buffer;


    // The 'slot' in 'buffer' where the next character will be written.
	int count;


    // A reference to the Format object that owns this buffer.  This is used for accessing
    // format options and for nested formatting.
	final Format format;

    /**
     * Constructs a new instance with an initial buffer size.
     *
     * @param format The Format object that owns this buffer.
     * @param initialSize The initial size of the buffer.  The given value will be used as is - this
     *                    class does not round the value up to the next highest power of two.
     */
    FormatBuffer(Format format, int initialSize) {
		this.format = format;
		// The array is used at exactly this size; a size of zero is allowed because ensureCapacity
		// doubles count + 1 on the first append.
		buffer = new char[initialSize];
	}

	/**
	 * Returns the character at the given offset.  Throws an exception if the caller tries to access
     * a character beyond the number of written characters thus far.
	 */
	@Override
	public final char charAt(int i) {
		// Only the written prefix is readable; slots past count may hold stale characters from
		// earlier output.
		if (i >= count) {
			throw new IndexOutOfBoundsException(i + " >= limit=" + count);
		}
		return buffer[i];
	}

	/**
	 * Required by {@link CharSequence CharSequence}.  Not implemented.
	 */
	@Override
	public final CharSequence subSequence(int start, int end) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the number of characters currently in this formatting buffer.
	 */
	@Override
	public final int length() {
		return count;
	}


	/**
	 * Appends a character at the end of current buffer.
	 */
	final void appendChar(char c) {
		if (count == buffer.length) {
			ensureCapacity(count + 1);
		}
		buffer[(count++)] = c;
	}

	/**
	 * Formats the input object and appends it to the end of the current buffer.  The 'b' parameter
     * controls the type of formatting applied to the input object.  If the object is incompatible
     * with 'b', the error is reported through {@link Format Format} and "???" is appended instead.
	 *
	 * @param b Type of formatting to apply to the object: one of s, x, X, d, u, e, E, f or c.
     * @param o The object to print.  'o' must be compatible with 'b'.  Also accepts another
     *          instance of {@link Format Format} as input for 's', which is formatted in place.
	 */
	 final void appendFormatted(char b, Object o) {
		// Padding is measured from here, so it covers everything this conversion appended,
		// including a leading minus sign or the "???" fallback.
		int charsBefore = count; // Used when padding is turned on.
		try {
			switch (b) {
				case 's':
					if (o == null) {
                        o = "null";
                    }
					if (o instanceof Format) {
						Format fopts = (Format) o;
						// A nested Format is expanded straight into the owning Format rather than
						// through toString(), so its output is not passed through appendPadded.
						format.appendFormat(fopts.format, fopts.args);
					} else {
						appendPadded(o.toString());
					}
					break;
				case 'x':
				case 'X':
					long l = ((Number) o).longValue();
					// Masking drops sign extension so negative values print as unsigned hex of
					// their own width, e.g. (byte) -1 prints "ff", not "ffffffffffffffff".
					if (o instanceof Integer) {
                        l &= 4294967295L;
                    }
					else if (o instanceof Short) {
                        l &= 65535L;
                    }
					else if (o instanceof Byte) {
                        l &= 255L;
                    }
					char[] digits = b == 'X' ? Format.UPPER_HEX_DIGITS : Format.LOWER_HEX_DIGITS;
					int startAt = count;
					// A do loop so that zero still emits the single digit "0"; digits come out
					// least significant first and are reversed below.
					do {
						appendChar(digits[((int) (l & 0xF))]);
						l >>>= 4;
					} while (l != 0L);
					reverseRange(startAt);
					break;
				case 'd':
				case 'u':
					// Each boxed type is narrowed to its own width; Double takes the long path and
					// Float the int path, so fractions are truncated.
					if (!((o instanceof Long)) && !((o instanceof Double))) {
						if (!((o instanceof Integer)) && !((o instanceof Float))) {
							if ((o instanceof Short)) {
                                l = ((Number) o).shortValue();
                            }
							else {
                                l = ((Number) o).byteValue();
                            }
						}
						else {
                            l = ((Number) o).intValue();
                        }
					}
					else {
                        l = ((Number) o).longValue();
                    }
					if (l < 0L) {
						appendChar('-');
						// Long.MIN_VALUE stays negative after negation, so each digit is taken
						// from the remainder's absolute value.
						l = -l;
					}
					// The reversal starts after the minus sign so the sign stays in front.
					int numberStart = count;
					int groupDigits = 0;
					do {
						// A comma is written before every fourth digit; after reversal 1234567
						// reads "1,234,567".
						if ((format.grouping) && (groupDigits == 3)) {
							appendChar(',');
							groupDigits = 0;
						}
						appendChar((char) ('0' + Math.abs((int) (l % 10))));
						l /= 10;
						groupDigits++;
					} while (l != 0L);
					reverseRange(numberStart);
					break;
				case 'e':
				case 'E':
					// The width setting is reused here as the stack trace depth, and the result is
					// padded to width again afterwards.
					if (!appendThrowable((Throwable) o, b == 'E', format.width))  {
						appendPadded("null");
                    }
					break;
				case 'f':
					String str = Float.toString(((Number) o).floatValue());
					if (format.precision >= 0) {
						int s1 = str.indexOf('E');
						if (s1 < 0) {
							s1 = str.length();
						}
						// Float.toString always contains a dot, so s3 counts the dot
						// plus the fraction digits.
						int s2 = str.lastIndexOf('.');
						int s3 = s1 - s2;
						// Because s3 includes the dot, exactly precision fraction digits are kept
						// only when more than that many exist: "1.25" with precision 1 becomes
						// "1.2". The value is truncated, not rounded.
						if (s3 > format.precision) {
							str = str.substring(0, s2 + 1 + format.precision) + str.substring(s1);
						}
					}
					appendPadded(str);
					break;
				case 'c':
					if ((o instanceof Character)) {
						appendChar(((Character) o).charValue());
					} else {
						// Any Number is accepted and taken modulo 65536 as a UTF-16 code unit.
						int chr = ((Number) o).intValue() & 0xFFFF;
						appendChar((char) chr);
					}
					break;
				default:
					Format.reportException(new IllegalArgumentException("%" + b + ": not supported. SORRY!"));
			}
		} catch (ClassCastException e) {
			// With a null o this line itself throws, because o.getClass() is called.
			Format.reportException(new Format.Exception("%s not compatible with %%%s",
                    o.getClass(), Character.valueOf(b)));
			appendPadded("???");
		}
		if (format.width > 0) {
			int numCharsAdded = count - charsBefore;
			int diff = format.width - numCharsAdded;
			if (diff > 0) {
				int padChar = format.zeroPad ? '0' : ' ';
				if (format.leftAlign) {
					for (int i = numCharsAdded; i < format.width; i++) {
						appendChar((char) padChar);
                    }
				} else {
					// The >= test grows the buffer one step early; that is harmless, since it only
					// allocates sooner.
					if (count + diff >= buffer.length) {
                        ensureCapacity(count + diff);
                    }
					// For right justification the new output is shifted right by diff and the gap
					// in front is filled, so zero padding lands before a minus sign, e.g. "00-5".
					System.arraycopy(buffer, charsBefore, buffer, charsBefore + diff, numCharsAdded);
					count += diff;
					int i = diff;
					while (--i >= 0) {
						buffer[(charsBefore++)] = ((char) padChar);
                    }
				}
			}
		}
	}

	/**
	 * Reverses a range of data in the formatting buffer.  This method is intended for reversing the
	 * order of digits produced as part of an integer conversion.  Integer-related conversions in
	 * {@link #appendFormatted(char, Object)} add the digits with least significant first; the method
	 * takes the data that was added or appended thus far and reverses it.
	 */
	private void reverseRange(int startFrom) {
		int endAt = count;
		// The loop swaps the outer pair and moves inward until fewer than two characters remain
		// between the ends.
		while (endAt - startFrom >= 2) {
			char c = buffer[startFrom];
			buffer[(startFrom++)] = buffer[(--endAt)];
			buffer[endAt] = c;
		}
	}

	/**
	 * Appends a string at the current position in the buffer, honoring padding settings included in
	 * the format object passed in by callers.
	 */
	private void appendPadded(String s) {
		int sLen = s.length();
		int padChar = format.zeroPad ? '0' : ' ';
		// Only leading padding is added here; appendFormatted adds trailing padding for left
		// justification. A string at least as long as width gets no padding.
		if ((!format.leftAlign) && (format.width > 0)) {
			int diff = format.width - sLen;
			while (--diff >= 0) {
				appendChar((char) padChar);
            }
		}
		if (count + sLen >= buffer.length) {
            ensureCapacity(count + sLen);
        }
		s.getChars(0, sLen, buffer, count);
		count += sLen;
	}

	/**
	 * Appends a string representation of a {@link Throwable} instance to the buffer.
     *
     * @param t The 'Throwable' instance to convert to text.
     * @param multiline Flag indicating whether the method should produce a multi-line string
     *                  describing the 'Throwable' input.
     * @param traceDepth The maximum number of stack trace entries to print.  Negative values are
     *                   treated as their absolute value and zero means 20.
     * @return False if 't' is null, true otherwise.
	 */
	final boolean appendThrowable(Throwable t, boolean multiline, int traceDepth) {
		if (t == null) {
            return false;
        }
		// The innermost cause is printed first, and the outer exceptions follow it after a
		// separator.
		if (appendThrowable(t.getCause(), multiline, traceDepth)) {
			appendPadded(multiline ? "\n" : ", ");
		}
		// The left-justify flag is reused here to mean printing every frame, not just frames whose
		// class name starts with "flipboard.".
		boolean allFlipboardLines = format.leftAlign;
		StackTraceElement[] stackTrace = t.getStackTrace();
        if (traceDepth < 0) {
            traceDepth = -traceDepth;
        } else if (traceDepth == 0) {
            traceDepth = 20;
        }
		appendPadded(t.getClass().getName() + ": " + t.getLocalizedMessage());
		boolean firstFrame = true;
		boolean ellipsisPrinted = false;
		// Only printed frames count against traceDepth; each run of skipped frames collapses into
		// a single "...".
		for (int i = 0; (i < stackTrace.length) && (traceDepth > 0); i++) {
			StackTraceElement frame = stackTrace[i];
			String className = frame.getClassName();
			// Skip the leading frames that belong to the formatter itself.
			if ((firstFrame) && (className.startsWith("flipboard.toolbox.Format"))) {
                continue;
            }
			firstFrame = false;
			if ((!allFlipboardLines) && (!className.startsWith("flipboard."))) {
				if (!ellipsisPrinted) {
					ellipsisPrinted = true;
					appendPadded(multiline ? "\n    " : ", ");
					appendPadded("...");
				}
			} else {
                String frameStr;
				if (multiline) {
                    frameStr = frame.toString();
                } else {
                    int dotIndex = className.lastIndexOf('.');
                    if (dotIndex >= 0) {
                        className = className.substring(dotIndex + 1);
                    }
                    frameStr =
                            Format.format("%s:%s:%d", className, frame.getMethodName(), frame.getLineNumber());
                }
				traceDepth--;
				ellipsisPrinted = false;
				appendPadded(multiline ? "\n    " : ", ");
				appendPadded(frameStr);
			}
		}
		// firstFrame is still true when every frame was skipped, or when there were none at all.
		if (firstFrame) {
			appendPadded("<no stack trace>");
		}
		return true;
	}

	/**
	 * Allocates a new buffer big enough to hold desiredSize characters and copies the contents of
	 * the current buffer to it.
	 */
	private void ensureCapacity(int desiredSize) { // Always doubles the requested size.
		// The new size is twice the requested size, not twice the old capacity, so a request for 9
		// gives 18 slots.
		char[] newBuffer = new char[desiredSize * 2];
		System.arraycopy(buffer, 0, newBuffer, 0, count);
		buffer = newBuffer;
	}

	/**
	 * Returns a {@link String} instance representing the current formatting buffer.
	 */
	@Override
	public final String toString() {
		return new String(buffer, 0, count);
	}
}
