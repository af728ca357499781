/*
 * Handles touches on an FLTextView by mapping the touch point to a character offset and firing the
 * ClickableSpan found there. Touches that hit no link return false.
 */
package flipboard.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;

import flipboard.usage.UsageTracker;
import flipboard.gui.FLTextView;
import flipboard.toolbox.usage.UsageEvent;

// Lets links in the text be clicked without taking over the view's own click handling
public final class FLTextUtilClosure3 implements View.OnTouchListener {
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		CharSequence c = ((FLTextView) v).getText();

		// The spans are read from a fresh Spannable built from the view's text, so this works even
		// when getText is not itself Spannable.
		Spannable buffer = Spannable.Factory.getInstance().newSpannable(c);

		FLTextView widget = ((FLTextView) v);
		int action = event.getAction();
		boolean retVal = false;

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			try {
				// Subtracting padding and adding scroll turns view coordinates into coordinates
				// within the text layout.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();
			} catch (Exception e) {
				e.printStackTrace();
				UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "exception_in_spannable_touch");
			}

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			if (layout != null) {
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				// Offset to offset finds spans covering that single character; the first one found
				// wins.
				ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(widget);
					}
					// Down is consumed too, so the matching up event reaches this listener and can
					// fire the click.
					retVal = true;
				}
			}
		}
		return retVal;
	}
}
