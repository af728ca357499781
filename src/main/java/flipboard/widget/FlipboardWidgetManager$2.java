/*
 * Redraws all widgets once the network is online, but only if a widget was drawn while offline.
 */
package flipboard.widget;

import flipboard.io.NetworkManager;
import flipboard.toolbox.Observer;

final class FlipboardWidgetManager$2 implements Observer {
    final FlipboardWidgetManager manager;

    FlipboardWidgetManager$2(FlipboardWidgetManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onNotify(Object object, Object message, Object value) {
        NetworkManager networkManager = (NetworkManager)object;
        if(networkManager.isOnline() && this.manager.needsRefresh) {
            // The flag is cleared before updating, so later online notices do not trigger another
            // full redraw.
            this.manager.needsRefresh = false;
            this.manager.updateWidgets();
        }

    }
}
