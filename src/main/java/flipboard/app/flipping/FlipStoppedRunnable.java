/*
 * Runs on a handler or view queue to tell FlipView2 that a flip has stopped.
 */
package flipboard.app.flipping;

final class FlipStoppedRunnable implements Runnable {
	final FlipView2 flipView;

	FlipStoppedRunnable(FlipView2 flipView) {
		super();
		this.flipView = flipView;
	}

	@Override
	public final void run() {
		this.flipView.onFlipStopped();
	}
}
