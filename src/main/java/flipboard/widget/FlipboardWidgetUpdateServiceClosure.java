/*
 * Ends one update service request by calling finishUpdate once the item chain terminates, by
 * completion or by error.
 */
package flipboard.widget;

final class FlipboardWidgetUpdateServiceClosure implements rx.functions.Action0 {
    final FlipboardWidget.UpdateService service;

    FlipboardWidgetUpdateServiceClosure(FlipboardWidget.UpdateService service) {
        this.service = service;
    }

    @Override
    public final void call() {
        service.finishUpdate();
    }
}
