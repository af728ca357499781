/*
 * Holds a single FLTextView reference as a plain public field.
 */
package flipboard.gui.section;

import flipboard.gui.FLTextView;

final class ItemTextHolder {
	public FLTextView textView;
}
