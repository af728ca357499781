/*
 * Pull-to-refresh hint view: an arrow and a label whose state follows one flag. setWillRefresh
 * turns the arrow half a turn and swaps the prompt text only when the flag changes.
 */
package flipboard.gui.section

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import flipboard.app.R
import flipboard.gui.FLTextView

class PullToRefreshPage : RelativeLayout {
    // Looked up on first use, after the layout has been inflated.
    val arrowView: View by lazy { findViewById<View>(R.id.pull_to_refresh_arrow)!! }
    val textView: FLTextView by lazy { findViewById<FLTextView>(R.id.pull_to_refresh_text)!! }

    private var willRefresh = false

    fun setWillRefresh(willRefresh: Boolean) {
        // This guard is needed because rotationBy is relative: passing true twice would add
        // another 180 degrees and point the arrow back.
        if (willRefresh != this.willRefresh) {
            this.willRefresh = willRefresh
            if (willRefresh) {
                arrowView.animate().rotationBy(180f).setDuration(300).start()
                textView.setText(R.string.release_to_refresh)
            } else {
                arrowView.animate().rotationBy(-180f).setDuration(300).start()
                textView.setText(R.string.flip_down_to_refresh)
            }
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
