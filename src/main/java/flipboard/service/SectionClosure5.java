package flipboard.service;

import flipboard.io.SectionItemCache;

/**
 * Loads the section's items from the item cache, then picks the toc item from them.
 */
final class SectionClosure5 implements Runnable {
    final Section section;
    final Runnable callbackRunnable;

    SectionClosure5(Section section, Runnable callbackRunnable) {
        this.section = section;
        this.callbackRunnable = callbackRunnable;
    }

    @Override
    public final void run() {
        if (section.items == null) {
            section.items = SectionItemCache.getItemsForSection(section);
        }
        section.pickTocItem(callbackRunnable);
    }
}
