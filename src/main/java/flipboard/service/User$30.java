/*
 * Hands a User$30$1 move, holding its two indexes, to trySyncUserState as that call's Finishable.
 */
package flipboard.service;

final class User$30 implements Runnable {
    final int fromIndex;
    final int toIndex;
    final User user;
    
    User$30(User user, int fromIndex, int toIndex) {
        super();
        this.user = user;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }

    @Override
    public final void run() {
        this.user.trySyncUserState(new User$30$1(this));
    }
}
