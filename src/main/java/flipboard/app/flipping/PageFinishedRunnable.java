/*
 * Counts down FlipView2's running flips and notifies it once the last finished flip brings the
 * count to zero.
 */
package flipboard.app.flipping;

final class PageFinishedRunnable implements Runnable {
	final FlipView2 flipView;

	PageFinishedRunnable(FlipView2 flipView) {
		super();
		this.flipView = flipView;
	}

	@Override
	public final void run() {
		// Only the call that takes the count from 1 to 0 notifies, so two overlapping flips give
		// one notifyChanged.
		if(this.flipView.runningFlips.decrementAndGet() == 0) {
			this.flipView.notifyChanged();
		}
	}
}
