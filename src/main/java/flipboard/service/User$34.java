/*
 * Logs, at info level on the main log, the message of an error raised while updating the
 * notification count; it neither rethrows nor retries.
 */
package flipboard.service;

import flipboard.util.Log;

import rx.functions.Action1;

final class User$34 implements Action1 {
    final User user;

    User$34(User user) {
        super();
        this.user = user;
    }
    
    @Override
    final public void call(Object item) {
        Throwable e = (Throwable)item;
        Log log = Log.main;
        String s = e.getMessage();
        log.info("Error updating notification count: %s", new Object[]{s});
    }
}
