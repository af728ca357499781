package flipboard.service;

import flipboard.io.SectionItemCache;

/**
 * Picks the section's toc item once its items are read from the item cache.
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
            section.setItems(SectionItemCache.getItemsForSection(section));
        }
        if (section.items != null) {
            section.pickTocItem(callbackRunnable);
        }
    }
}
