/*
 * Holds the views of one category row so that a recycled row can be restyled without looking its
 * views up again.
 */
package flipboard.activities;

import android.view.View;

import flipboard.gui.FLTextView;

public final class CategoryRowHolder {
    public View bottomDivider1;
    public View bottomDivider2;
    public View rightDivider;
    public FLTextView titleView;
}
