package flipboard.service;

/**
 * A Flap call that got an answer, but not the one it needed (success false, a result not ok).
 */
public class FlapException extends RuntimeException {
    public FlapException() {
    }

    public FlapException(String message) {
        super(message);
    }
}
