package flipboard.util;

/**
 * A single-argument callback.
 */
public interface Callback<A> {
    void accept(A value);
}
