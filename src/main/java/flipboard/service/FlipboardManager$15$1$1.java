/*
 * Callback for FlipboardActivity.forEachInstance that finishes each SectionActivity it is given.
 * The cast requires that only SectionActivity instances are passed.
 */
package flipboard.service;

import flipboard.activities.SectionActivity;
import flipboard.util.Callback;

final class FlipboardManager$15$1$1 implements Callback {
	@Override
	public final void accept(Object obj) {
		((SectionActivity) obj).finish();
	}

	FlipboardManager$15$1$1(FlipboardManager$15$1 parent) {
		this.parent = parent;
	}

	final FlipboardManager$15$1 parent;
}
