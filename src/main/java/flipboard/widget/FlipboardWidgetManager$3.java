/*
 * Receives the cover stories item list. An empty list makes the section load items with no
 * callback or extras, while a non-empty one rebuilds the widget items and sends update broadcasts
 * to every widget.
 */
package flipboard.widget;

import java.util.List;

import rx.functions.Action1;

final class FlipboardWidgetManager$3 implements Action1 {
    final FlipboardWidgetManager manager;

    FlipboardWidgetManager$3(FlipboardWidgetManager manager) {
        this.manager = manager;
    }

    @Override
    public final void call(Object result) {
        if(((List)result).isEmpty()) {
            this.manager.section.loadItemsWithCallback(false, null, null);
        } else {
            this.manager.loadItems(this.manager.section);
            this.manager.updateWidgets();
        }

    }
}
