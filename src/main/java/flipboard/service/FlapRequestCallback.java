package flipboard.service;

import flipboard.model.FLObject;

/**
 * What a request answering with a flap object tells its caller: the object, or the failure.
 */
public interface FlapRequestCallback {
    void complete(FLObject response);

    void error(FlapException exception);
}
