/*
 * Holds seven fixed int constants referenced by name; the five sheet_ values run consecutively
 * from sheet_grid_item upward, while the grid and list sheet views sit apart.
 */
package flipboard.bottomsheet.resources;

public final class SheetLayouts {
	public static final int grid_sheet_view = 0x7f03008f;
	public static final int list_sheet_view = 0x7f0300d8;
	public static final int sheet_grid_item = 0x7f030140;
	public static final int sheet_image_grid_item = 0x7f030141;
	public static final int sheet_list_item = 0x7f030142;
	public static final int sheet_list_item_separator = 0x7f030143;
	public static final int sheet_list_item_subheader = 0x7f030144;
}
