/*
 * Reacts to FlipboardManager messages, acting only on RESET_SECTIONS. On that message the manager
 * moves its listener from the old cover stories section to the current user's, rebuilds items from
 * it and reschedules the alarm, without redrawing any widget.
 */
package flipboard.widget;

import flipboard.service.FlipboardManager;
import flipboard.toolbox.Observer;

final class FlipboardWidgetManager$1 implements Observer {
    final FlipboardWidgetManager manager;

    FlipboardWidgetManager$1(FlipboardWidgetManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onNotify(Object source, Object message, Object value) {
        FlipboardManager.SectionsAndAccountMessage m = (FlipboardManager.SectionsAndAccountMessage)message;
        if(m == FlipboardManager.SectionsAndAccountMessage.RESET_SECTIONS) {
            // The listener must be removed before the field is overwritten, since the old section
            // cannot be reached afterwards.
            this.manager.section.removeObserver(this.manager);
            this.manager.section = FlipboardManager.instance.currentUser.coverStories;
            this.manager.section.addObserver(this.manager);
            FlipboardWidgetManager.log.debug("switch user/section: %s", new Object[]{this.manager.section});
            this.manager.loadItems(this.manager.section);
            this.manager.rescheduleAlarm();
        }

    }
}
