/*
 * Event describing a flip message and direction, plus a snapshot of the container's current index
 * and view.
 */
package flipboard.app.flipping;

import flipboard.toolbox.rx.HasState;

public final class FlipEvent implements HasState<FlipUtil.Message> {
    public FlipUtil.Direction direction;
    public int pageIndex;
    public FlipUtil.Message message;
    public FlipChildView view;
    public FlipTarget flipper;

    /**
     * The message doubles as the state read through HasState.
     */
    @Override
    public final FlipUtil.Message getState() {
        return message;
    }

    private FlipEvent() {
    }

    /**
     * Each call builds a new event. The index and view are read from the container at this moment,
     * not when the event is handled.
     */
    public static FlipEvent obtain(FlipTarget flipChildContainer, FlipUtil.Message message, FlipUtil.Direction direction) {
        FlipEvent flipEvent = new FlipEvent();
        flipEvent.message = message;
        flipEvent.flipper = flipChildContainer;
        flipEvent.direction = direction;
        flipEvent.pageIndex = flipChildContainer.getCurrentViewIndex();
        flipEvent.view = flipChildContainer.getCurrentView();
        return flipEvent;
    }
}
