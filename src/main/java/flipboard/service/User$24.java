/*
 * Throws when a FlapObjectResult reports success as false, so a server-side failure becomes an
 * error in the Rx stream instead of a normal value.
 */
package flipboard.service;

import flipboard.model.FlapObjectResult;

import rx.functions.Action1;

final class User$24 implements Action1 {
    final User user;
    
    User$24(User user) {
        super();
        this.user = user;
    }

    @Override
    final public void call(Object item) {
        FlapObjectResult result = (FlapObjectResult)item;
        if (!result.success) {
            throw new RuntimeException("Server says unsuccessful");
        }
    }
}
