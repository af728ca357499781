package flipboard.gui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Lays the items of a list out in a fixed number of equal columns, filled row by row.
 */
public class ColumnLayoutManager extends GridLayoutManager {

    public ColumnLayoutManager(Context context, int columnCount) {
        super(context, columnCount);
    }
}
