package flipboard.service;

/**
 * Writes the section's row (descriptor, toc item, position and meta).
 */
final class SectionClosure6 implements Runnable {
    final Section section;

    SectionClosure6(Section section) {
        this.section = section;
    }

    @Override
    public final void run() {
        FlipboardManager.instance.runInTransaction("sections", new User$28(section.getUser(), section, System.currentTimeMillis()));
    }
}
