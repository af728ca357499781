package flipboard.app.flipping;

final class BClosure5 implements Runnable {
	final FlipView2 flipView;

	BClosure5(FlipView2 flipView) {
		super();
		this.flipView = flipView;
	}

	@Override
	public final void run() {
		this.flipView.scheduleRefresh();
	}
}
