/*
 * Fails the surrounding Rx stream by throwing when a FlapObjectResult reports success as false; a
 * successful result passes with no effect.
 */
package flipboard.service;

import flipboard.model.FlapObjectResult;

import rx.functions.Action1;

final class User$35 implements Action1 {
    final User user;
    
    User$35(User user) {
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
