package flipboard.app.flipping;

public enum FlipUtil$Message {
	FLIP_STARTED,
	FLIP_FINISHED,
	FLIP_WILL_COMPLETE,
	FLIPS_IDLE,
	FLIP_NEXT_TO_LOAD_MORE
}
