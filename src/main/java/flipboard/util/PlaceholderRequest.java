/*
 * Implements a Glide request that loads nothing: clear() and recycle() both set one flag that
 * isCancelled() reports, and every other Request method throws a RuntimeException. Callers can
 * therefore only clear or recycle it, or ask whether it was cancelled.
 */
package flipboard.util;

/**
 * Glide request that fetches nothing and only tracks whether it has been marked done.
 */
public final class PlaceholderRequest implements com.bumptech.glide.request.Request {
    /**
     * Set by either clearing call and reported by isCancelled().
     */
    private boolean done;

    /**
     * Package-private, so only code in flipboard.util can create one; a new request reports not
     * cancelled until it is cleared or recycled.
     */
    PlaceholderRequest() {
    }

    @Override
    public void clear() {
        this.done = true;
    }

    @Override
    public void recycle() {
        this.done = true;
    }

    /**
     * Starting, pausing and every status query except cancellation throw, so this request cannot
     * be run like a real load.
     */
    @Override
    public void begin() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public boolean isPaused() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public boolean isRunning() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public boolean isComplete() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public void pause() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public boolean isResourceSet() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public boolean isFailed() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public boolean isCancelled() {
        return done;
    }
}
