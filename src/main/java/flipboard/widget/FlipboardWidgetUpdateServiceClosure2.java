package flipboard.widget;

final class FlipboardWidgetUpdateServiceClosure2 implements Runnable {
    final FlipboardWidget.UpdateService service;

    FlipboardWidgetUpdateServiceClosure2(FlipboardWidget.UpdateService updateService) {
        this.service = updateService;
    }

    @Override
    public final void run() {

        synchronized(service) {
            service.pendingCount = service.pendingCount - 1;
            if (service.pendingCount == 0) {
                FlipboardWidget.log.info("UpdateService.done, stopping");
                service.stopSelf();
            }
        }
    }
}
