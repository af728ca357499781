/*
 * call ignores the array, however many values it holds, and always returns the WidgetItem given at
 * construction.
 */
package flipboard.widget;

import rx.functions.FuncN;

// Combines any values into the widget item.
final class WidgetItem$2 implements FuncN {
    final WidgetItem item;

    WidgetItem$2(WidgetItem item) {
        this.item = item;
    }

    @Override
    public final Object call(Object... objects) {
        return this.item;
    }
}
