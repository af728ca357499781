/*
 * Base for timed animations run by the shared AnimationThread; start() first drops queued
 * animations of the same class and target, and an instance can be started only once.
 */
package flipboard.util;

import android.graphics.Rect;

public abstract class Animation2 {
	final int duration;

	boolean started;
	long startTime;
	Object target;
	static AnimationThread thread = new AnimationThread();
	static final Rect tempRect = new Rect();

	static boolean markStarted(Animation2 animation) {
		animation.started = true;
		return true;
	}
	
	public final void start() {
		cancelExisting();
		thread.addAnimation(this);
	}
	
	protected void cancelExisting() {
		thread.removeAnimations(this);
	}
	
	abstract void update(float f);
	Animation2(Object owner, int durationMs) {
		this.target = owner;
		this.duration = durationMs;
	}
}
