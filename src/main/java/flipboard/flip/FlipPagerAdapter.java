/*
 * Abstract page source for a flip pager: subclasses report the page count and create, destroy and
 * match page objects to views, and dataSetObservable carries change notifications.
 */
package flipboard.flip;

import android.database.DataSetObservable;
import android.view.View;
import android.view.ViewGroup;

abstract public class FlipPagerAdapter {

    public DataSetObservable dataSetObservable = new DataSetObservable();

    abstract public int getCount();

    abstract public Object instantiateItem(ViewGroup container, int position);

    abstract public void destroyItem(ViewGroup container, Object item);

    abstract public boolean isViewFromObject(View view, Object item);

    /**
     * The default ignores the item and always answers -1.
     */
    @SuppressWarnings("UnusedParameters")
    public int getItemPosition(Object item) {
        return -1;
    }
}
