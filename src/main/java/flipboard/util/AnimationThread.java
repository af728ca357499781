/*
 * Runs one background loop that, about every 33 ms while animations are queued, posts a pass to
 * the main thread. That pass gives each animation its progress fraction and drops the finished
 * ones. addAnimation stamps the start time and wakes the loop with notify, and while the list is
 * empty the loop blocks in wait. Interrupting the thread ends it.
 */
package flipboard.util;

import flipboard.service.FlipboardManager;

import java.util.ArrayList;

final class AnimationThread extends Thread {
	final ArrayList<Animation2> animations = new ArrayList<>();
	
	AnimationThread() {
		super("FLAnimatorThread");
		start();
	}
	
	// drops queued animations of the same type on the same target
	final synchronized void removeAnimations(Animation2 animation) {
		// Walks backwards so remove(n) never shifts an index still to be visited.
		for (int n = animations.size(); --n >= 0; ) {
			Animation2 existing = animations.get(n);
			if (existing.target == animation.target && existing.getClass() == animation.getClass()) {
				// remove
				animations.remove(n);
			}
		}
	}
	
	final synchronized void addAnimation(Animation2 a) {
		if (a.started) {
			throw new IllegalStateException("animation " + a + " already running");
		}
		Animation2.markStarted(a);
		a.startTime = System.currentTimeMillis();
		animations.add(a);
		// start!
		notify();
	}
	
	@Override
	public void run() {
		long now = System.currentTimeMillis();
		try {
			while (true) {
				final long finalNow = now;
				FlipboardManager.instance.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						for (int n = animations.size(); --n >= 0; ) {
							Animation2 a = animations.get(n);
							float animationPct;
							if (a.duration == 0) {
								animationPct = 1.0f;
							} else {
								// Progress uses the time captured before posting: with start 1000,
								// now 1150 and duration 300, it is 0.5.
								animationPct = (finalNow - a.startTime) / (float) a.duration;
							}
							
							if (animationPct > 0.98f) animationPct = 1.0f;
							try {
								a.update(animationPct);
							} catch (Throwable t) {
								Log.main.error("error in animation: %-E", t);
								// A throwing animation counts as finished, so it is removed
								// instead of failing on every frame.
								animationPct = 1.0f;
							}
							if (animationPct >= 1.0f) {
								animations.remove(n);
							}
						}
					}
				});
				
				try {
					synchronized (this) {
						int size = this.animations.size();
						if (size == 0) {
							wait();
							now = System.currentTimeMillis();
						} else {
							long finishAt = now + 33;
							now = System.currentTimeMillis();
							if (finishAt > now) {
								wait(finishAt - now);
							}
						}
					}
				} catch (InterruptedException e) {
					return;
				}
			}
		} finally {
			Log.main.debug("animator thread exiting!");
		}
	}
}
