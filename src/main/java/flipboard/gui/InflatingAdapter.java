/*
 * Base adapter that splits view creation from binding: subclasses inflate rows in createView and
 * fill them in bindView. getView and getDropDownView reuse a recycled view when one is passed.
 * Drop-down rows use createView unless createDropDownView is overridden.
 */
package flipboard.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class InflatingAdapter<T> extends BaseAdapter {
    private final LayoutInflater inflater;

    public InflatingAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(int pos, View convertView, ViewGroup parent) {
        View view;
        // Only a missing view is inflated. A recycled one is rebound as it is, so bindView must
        // set every field it shows.
        if (convertView == null) {
            convertView = createView(inflater, parent);
            if (convertView == null) {
                throw new IllegalStateException("newView result must not be null.");
            }
        }
        view = convertView;
        bindView(getItem(pos), view);
        return view;
    }

    @Override
    public final View getDropDownView(int pos, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            convertView = createDropDownView(inflater, parent);
            if (convertView == null) {
                throw new IllegalStateException("newDropDownView result must not be null.");
            }
        }
        view = convertView;
        bindView(getItem(pos), view);
        return view;
    }

    public View createDropDownView(LayoutInflater inflater, ViewGroup parent) {
        return createView(inflater, parent);
    }

    /**
     * Must not return null, or getView throws IllegalStateException.
     */
    public abstract View createView(LayoutInflater layoutInflater, ViewGroup viewGroup);

    public abstract void bindView(T item, View view);

    @Override
    public abstract T getItem(int i);
}
