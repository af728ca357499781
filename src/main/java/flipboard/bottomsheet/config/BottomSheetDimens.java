/*
 * Holds one int constant; SheetDimens repeats the same name and value.
 */
package flipboard.bottomsheet.config;

public final class BottomSheetDimens {
	public static final int bottomsheet_default_sheet_width = 0x7f0e0029;
}
