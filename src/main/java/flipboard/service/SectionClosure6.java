package flipboard.service;

import android.content.ContentValues;

import flipboard.json.JsonUtils;

/**
 * Writes the section's meta data to its row in the sections table.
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
