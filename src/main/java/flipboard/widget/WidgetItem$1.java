/*
 * call ignores its argument and always returns the WidgetItem passed to the constructor.
 */
package flipboard.widget;

import rx.functions.Func1;

// Maps any value to the widget item.
final class WidgetItem$1 implements Func1 {
    final WidgetItem item;

    WidgetItem$1(WidgetItem item) {
        this.item = item;
    }

    @Override
    public final Object call(Object object) {
        return this.item;
    }
}
