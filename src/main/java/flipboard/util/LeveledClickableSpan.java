/*
 * Abstract clickable text span that holds an integer level, set at construction or later through
 * setLevel.
 */
package flipboard.util;

import android.text.style.ClickableSpan;

public abstract class LeveledClickableSpan extends ClickableSpan implements Leveled {
    int level;

    public LeveledClickableSpan(int level) {
        this.level = level;
    }

    @Override
    public final void setLevel(int i) {
        level = i;
    }
}
