package flipboard.util;

/**
 * A single-argument callback.
 */
public interface Callback2<A> {
    void accept(A value);
}
