/*
 * Shares one view's touch stream among several listeners: until one of them returns true, each
 * event is offered to every listener in array order. That listener then receives the rest of the
 * gesture alone, and the others get a copied ACTION_CANCEL event. The view reports an event
 * handled only while a listener holds the gesture.
 */
package flipboard.gui;

import android.view.MotionEvent;
import android.view.View;

public final class TouchListenerGroup implements View.OnTouchListener {
    private View.OnTouchListener[] listeners;
    private View.OnTouchListener activeListener;

    public TouchListenerGroup(View.OnTouchListener... listeners) {
        this.listeners = listeners;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // A new gesture clears the previous owner.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activeListener = null;
        }

        if (activeListener == null) {
            for (View.OnTouchListener listener : listeners) {
                if (listener.onTouch(v, event)) {
                    activeListener = listener;
                    // Send a cancel event to all other listeners.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    for (View.OnTouchListener otherListener : listeners) {
                        if (otherListener != activeListener) {
                            otherListener.onTouch(v, cancelEvent);
                        }
                    }
                    cancelEvent.recycle();
                    break;
                }
            }
        } else {
            // Once a listener holds the gesture, its return value is ignored.
            activeListener.onTouch(v, event);
        }

        return activeListener != null;
    }
}
