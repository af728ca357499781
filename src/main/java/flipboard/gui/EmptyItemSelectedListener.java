/*
 * Abstract base for AdapterView item-selection listeners whose two callbacks do nothing, so
 * subclasses override only the events they need.
 */
package flipboard.gui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Default implementation of the item selected listener.
 */
public abstract class EmptyItemSelectedListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
