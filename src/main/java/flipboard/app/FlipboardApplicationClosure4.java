/*
 * Observer that publishes a user-engagement event each time a flip starts and ignores every other
 * flipping message.
 */
package flipboard.app;

import flipboard.app.flipping.FlipUtil;
import flipboard.toolbox.Observer;
import flipboard.util.UserEngagement;

final class FlipboardApplicationClosure4 implements Observer {
	final FlipboardApplication application;

	FlipboardApplicationClosure4(FlipboardApplication application) {
		this.application = application;
	}

	@Override
	public final void onNotify(Object sender, Object message, Object argument) {
		// Casts the message to FlippingMessages, which is the type FlipUtil's listeners are sent;
		// a message of another type would throw at this cast.
		if(((FlipUtil.FlippingMessages)message) == FlipUtil.FlippingMessages.flipStarted) {
			UserEngagement.publishEvent();
		}
	}
}
