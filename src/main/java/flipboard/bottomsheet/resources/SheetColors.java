/*
 * Holds two fixed int constants, divider_gray and text_gray, referenced by name.
 */
package flipboard.bottomsheet.resources;

public final class SheetColors {
	public static final int divider_gray = 0x7f110056;
	public static final int text_gray = 0x7f110120;
}
