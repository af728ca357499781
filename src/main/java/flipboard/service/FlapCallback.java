package flipboard.service;

/**
 * Callback interface for generic async backend requests.
 */
public interface FlapCallback<T> {

    /**
     * Implementations receive exactly one of these calls for each request that reports an outcome.
     */
    void notifySuccess(T result);

    void notifyFailure(String reason);
}
