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
        FlipboardManager.instance.runInTransaction("sections", new DatabaseHandler() {
            @Override
            public void initTables() {
                ContentValues values = new ContentValues();
                values.put("metaData", JsonUtils.toJsonBytes(section.getMeta()));
                updateRows(values, "id = ?", new String[]{String.valueOf(section.numericId)});
            }
        });
    }
}
