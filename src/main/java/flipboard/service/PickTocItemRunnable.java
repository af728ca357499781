package flipboard.service;

public final class PickTocItemRunnable implements Runnable {
    final User user;
    final Section section;
    public PickTocItemRunnable(User u, Section s) {
        this.user = u;
        this.section = s;
    }

    @Override
    public final void run() {
        // Passing null lets the section choose its table of contents item.
        section.pickTocItem(null);
    }
}
