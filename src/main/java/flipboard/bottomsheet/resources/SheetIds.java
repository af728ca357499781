/*
 * Holds six fixed int constants that callers reference by name; each value is distinct within this
 * class.
 */
package flipboard.bottomsheet.resources;

public final class SheetIds {
	public static final int grid = 0x7f12021d;
	public static final int icon = 0x7f12006f;
	public static final int label = 0x7f1200e0;
	public static final int list = 0x7f1200de;
	public static final int thumb = 0x7f12039a;
	public static final int title = 0x7f12004c;
}
