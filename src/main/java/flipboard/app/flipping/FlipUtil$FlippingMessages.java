package flipboard.app.flipping;

public enum FlipUtil$FlippingMessages {
	flipStarted,
	flipsIdle
}
