/*
 * A Runnable that calls FlipView2.scheduleRefresh when it runs on whatever queue it was posted to.
 */
package flipboard.app.flipping;

final class ScheduleRefreshRunnable implements Runnable {
	final FlipView2 flipView;

	ScheduleRefreshRunnable(FlipView2 flipView) {
		super();
		this.flipView = flipView;
	}

	@Override
	public final void run() {
		this.flipView.scheduleRefresh();
	}
}
