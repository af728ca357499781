package flipboard.app.flipping;

final class BClosure4 implements Runnable {
	final FlipView2 flipView;

	BClosure4(FlipView2 flipView) {
		super();
		this.flipView = flipView;
	}

	@Override
	public final void run() {
		this.flipView.onFlipStopped();
	}
}
