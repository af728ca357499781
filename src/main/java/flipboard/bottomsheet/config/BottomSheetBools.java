/*
 * Holds one fixed int constant, bottomsheet_is_tablet, referenced by name.
 */
package flipboard.bottomsheet.config;

public final class BottomSheetBools {
	public static final int bottomsheet_is_tablet = 0x7f0f0005;
}
