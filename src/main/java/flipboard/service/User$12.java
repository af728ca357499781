/*
 * Runs User$29 inside a transaction on the sections table, which empties the stored items column.
 */
package flipboard.service;

final class User$12 implements Runnable {
    final User user;
    
    User$12(User user) {
        super();
        this.user = user;
    }
    
    @Override
    public final void run() {
        User user = this.user;
        user.flipboardManager.runInTransaction("sections", new User$29(user));
    }
}
