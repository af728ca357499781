/*
 * Static hub for page-flip coordination. It keeps a count of running animations and pushes a
 * flip-active flag with a page offset down view trees. It announces flip events on two channels:
 * Observers receive FlippingMessages with a Direction, and the messages subject receives
 * FlipEvents. startFlip and setFlipsIdle notify both channels, while willCompleteFlip emits only
 * on the subject.
 */
package flipboard.app.flipping;

import android.view.View;
import android.view.ViewGroup;

import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Observable;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.StateSubject;

import java.util.List;

public final class FlipUtil {
	/**
	 * Observer channel; the only messages it is sent are flipStarted and flipsIdle.
	 */
	private static Observable<Object, FlipUtil.FlippingMessages, FlipUtil.Direction> listeners;
	public static final StateSubject<FlipEvent, FlipUtil.Message> messages;
	/**
	 * Number of animations in flight; increments are unbounded, but decrements through
	 * endAnimations never take it below zero.
	 */
	private static int runningAnimations;

	static {
		FlipUtil.listeners = new Observable<>();
		messages = new StateSubject<>();
	}

	public FlipUtil() {
		super();
	}

	public static void addListener(Observer<Object, FlipUtil.FlippingMessages, FlipUtil.Direction> listener) {
		FlipUtil.listeners.addObserver(listener);
	}

	public static void animationEnded() {
		DisplayUtil.trace("FlipboardManager:animationEnded");
		FlipUtil.endAnimations(1);
	}

	public static void animationStarted() {
		DisplayUtil.trace("FlipboardManager:animationStarted");
		++FlipUtil.runningAnimations;
	}

	public static void clearRunningAnimations() {
		DisplayUtil.trace("FlipboardManager:clearRunningAnimations");
		FlipUtil.runningAnimations = 0;
	}

	public static void endAnimations(int count) {
		DisplayUtil.trace("FlipboardManager:animationsEnded");
		// Clamps at zero: with 1 running and count 3, the result is 0 rather than -2, so surplus
		// end calls cannot leave the count negative.
		FlipUtil.runningAnimations = Math.max(FlipUtil.runningAnimations - count, 0);
	}

	public static int getRunningAnimations() {
		DisplayUtil.trace("FlipboardManager:getRunningAnimations");
		return FlipUtil.runningAnimations;
	}

	public static void removeListener(Observer<Object, FlipUtil.FlippingMessages, FlipUtil.Direction> listener) {
		FlipUtil.listeners.removeObserver(listener);
	}

	public static void setFlipping(View view, boolean active) {
		if((view instanceof Flippable)) {
			((Flippable)view).setFlipActive(active, 0);
		}

		// This is not an else-if, so a Flippable that is also a FlipTarget or ViewGroup still has
		// its children processed.
		if((view instanceof FlipTarget)) {
			FlipTarget target = (FlipTarget)view;
			// Each flippable child gets its position relative to the current view. With current
			// index 2, children get offsets -2, -1, 0, 1 and so on; the whole subtree of a child
			// shares that child's offset.
			int offset = -target.getCurrentViewIndex();
			List<FlipChildView> flippableViews = target.getFlippableViews();
			int size = flippableViews.size();
			int i = 0;
			while(i < size) {
				FlipUtil.setFlippingWithOffset(flippableViews.get(i), active, offset);
				++i;
				++offset;
			}
		}
		else if((view instanceof ViewGroup)) {
			ViewGroup group = (ViewGroup)view;
			int childCount = group.getChildCount();
			int i;
			for(i = 0; i < childCount; ++i) {
				FlipUtil.setFlipping(group.getChildAt(i), active);
			}
		}
	}

	/**
	 * Gives the view and every descendant the same offset. Nested FlipTargets are treated as plain
	 * ViewGroups here.
	 */
	public static void setFlippingWithOffset(View view, boolean active, int offset) {
		if((view instanceof Flippable)) {
			((Flippable)view).setFlipActive(active, offset);
		}

		if((view instanceof ViewGroup)) {
			ViewGroup group = (ViewGroup)view;
			int childCount = group.getChildCount();
			int i;
			for(i = 0; i < childCount; ++i) {
				FlipUtil.setFlippingWithOffset(group.getChildAt(i), active, offset);
			}
		}
	}

	public static void setFlipsIdle(FlipTarget target) {
		FlipUtil.listeners.notifyObservers(FlipUtil.FlippingMessages.flipsIdle, null);
		FlipUtil.messages.emit(FlipEvent.obtain(target, FlipUtil.Message.FLIPS_IDLE, null));
	}

	public static void startFlip(FlipTarget target, FlipUtil.Direction direction) {
		FlipUtil.listeners.notifyObservers(FlipUtil.FlippingMessages.flipStarted, direction);
		FlipUtil.messages.emit(FlipEvent.obtain(target, FlipUtil.Message.FLIP_STARTED, direction));
	}

	public static void willCompleteFlip(FlipTarget target, FlipUtil.Direction direction) {
		// Only the subject hears this step; Observers added with addListener are not notified.
		FlipUtil.messages.emit(FlipEvent.obtain(target, FlipUtil.Message.FLIP_WILL_COMPLETE, direction));
	}

	public enum FlippingMessages {
		flipStarted,
		flipsIdle
	}

	public enum Message {
		FLIP_STARTED,
		FLIP_FINISHED,
		FLIP_WILL_COMPLETE,
		FLIPS_IDLE,
		FLIP_NEXT_TO_LOAD_MORE
	}

	public enum Direction {
		NEXT,
		PREVIOUS
	}
}
