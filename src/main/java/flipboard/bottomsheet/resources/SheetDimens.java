/*
 * Holds two int constants; the sheet width matches BottomSheetDimens exactly.
 */
package flipboard.bottomsheet.resources;

public final class SheetDimens {
	public static final int bottomsheet_default_sheet_width = 0x7f0e0029;
	public static final int bottomsheet_image_tile_spacing = 0x7f0e00dd;
}
