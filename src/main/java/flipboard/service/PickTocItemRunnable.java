/*
 * When run, calls pickTocItem on the held section with null as its argument, so the call can be
 * handed off and run later.
 */
package flipboard.service;

public final class PickTocItemRunnable implements Runnable {
    final User user;
    final Section section;
    public PickTocItemRunnable(User user, Section section) {
        this.user = user;
        this.section = section;
    }

    @Override
    public final void run() {
        section.pickTocItem(null);
    }
}
