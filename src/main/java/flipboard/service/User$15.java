/*
 * Adds the user's cover stories section through addSection, passing false, true and a null
 * navFrom.
 */
package flipboard.service;

final class User$15 implements Runnable {
    final User user;
    
    User$15(User user) {
        super();
        this.user = user;
    }
    
    @Override
    public final void run() {
        this.user.addSection(this.user.coverStories, false, true, null);
    }
}
