/*
 * Releases one counted start request under the service's lock. When the count reaches zero the
 * service stops itself, so it stays alive until each counted request has called finishUpdate.
 */
package flipboard.widget;

final class FlipboardWidgetUpdateServiceClosure2 implements Runnable {
    final FlipboardWidget.UpdateService service;

    FlipboardWidgetUpdateServiceClosure2(FlipboardWidget.UpdateService service) {
        this.service = service;
    }

    @Override
    public final void run() {

        synchronized(service) {
            service.startCount = service.startCount - 1;
            if (service.startCount == 0) {
                FlipboardWidget.log.info("UpdateService.done, stopping");
                service.stopSelf();
            }
        }
    }
}
