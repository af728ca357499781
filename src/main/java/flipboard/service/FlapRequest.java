package flipboard.service;

/** FlapRequest class to be extended by classes implementing a Flap endpoint. */
public abstract class FlapRequest implements Runnable {

    /**
     * The User on whose behalf the API call is being made.
     */
    final User user;

    @SuppressWarnings("unused")
    protected final boolean cancellable;

    protected FlapRequest(User user) {
        this(user, false);
    }

    private FlapRequest(User user, boolean cancellable) {
        this.user = user;
        this.cancellable = cancellable;
    }

    /** Perform the API call defined by the implementation class. */
    @Override
    public void run() {
        perform();
    }

    /**
     * Cancel the request. This base implementation cannot cancel and only logs a warning.
     * @return Whether the request was successfully cancelled.
     */
    public boolean cancel() {
        Flap.log.warning("Don't know how to cancel this request: %s", getClass().getName());
        return false;
    }

    protected abstract void perform();

    /** Add the FlapRequest to the background service queue. */
    public void enqueue() {
        FlipboardManager.backgroundExecutor.execute(this);
    }

}
