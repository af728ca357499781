package flipboard.widget;

final class FlipboardWidgetUpdateServiceClosure implements rx.b.a_2 {
    final FlipboardWidget.UpdateService service;

    FlipboardWidgetUpdateServiceClosure(FlipboardWidget.UpdateService service) {
        this.service = service;
    }

    @Override
    public final void call() {
        service.finishUpdate();
    }
}
