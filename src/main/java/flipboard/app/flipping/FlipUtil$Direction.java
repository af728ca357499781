package flipboard.app.flipping;

public enum FlipUtil$Direction {
	NEXT,
	PREVIOUS
}
