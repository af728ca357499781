/*
 * LinearLayout container for show-less topic rows that stores a row limit; nothing in this class
 * reads the limit.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A list of topics the user wants to "show less" of
 */
public class ShowLessTopicList extends LinearLayout {
    /**
     * Integer.MAX_VALUE means no limit until setMaxRows is called.
     */
    int maxRows = Integer.MAX_VALUE;

    public ShowLessTopicList(Context context) {
        super(context);
    }

    public ShowLessTopicList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowLessTopicList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }
}
