/*
 * Runs User$32$1 inside a transaction on the sections table with the option flag true, storing the
 * positions of the given sections.
 */
package flipboard.service;

import java.util.List;

final class User$32 implements Runnable {
    final List sections;
    final User user;
    
    User$32(User user, List sections) {
        super();
        this.user = user;
        this.sections = sections;
    }
    
    @Override
    public final void run() {
        this.user.flipboardManager.runInTransactionWithOption("sections", true, new User$32$1(this));
    }
}
