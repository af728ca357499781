/*
 * Caches a log row's URL label and footer label so recycled rows can reuse them.
 */
package flipboard.gui.requestlog;

import flipboard.gui.FLLabelTextView;

final class LogRowViewHolder
{
    FLLabelTextView urlText;
    FLLabelTextView footerText;
}
