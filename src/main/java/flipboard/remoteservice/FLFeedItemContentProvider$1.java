/*
 * Transaction body that the content provider's query runs to fill its MatrixCursor. It scans the
 * descriptor blobs of the sections table for the TocSection whose remoteid equals the requested
 * section id, then loads that section's cached items. It adds one row per item that fits the
 * requested content type: posts with text for TEXT, and audio items with a URL for AUDIO. The rows
 * go into the same cursor object that query returns to its caller.
 */
package flipboard.remoteservice;

import android.database.MatrixCursor;

import flipboard.io.SectionItemCache;
import flipboard.json.JsonUtils;
import flipboard.model.FeedItem;
import flipboard.model.TocSection;
import flipboard.service.DatabaseHandler;

import java.util.List;

final class FLFeedItemContentProvider$1 extends DatabaseHandler {
    final FLFeedItemContentProvider provider;
    final String sql;
    final String sectionId;
    final FLFeedItemContentProvider.ContentType contentType;
    /**
     * Output cursor handed back by query; it is distinct from super.cursor, the database result
     * this handler iterates.
     */
    final MatrixCursor cursor;

    FLFeedItemContentProvider$1(FLFeedItemContentProvider provider, String sql, String sectionId,
            FLFeedItemContentProvider.ContentType contentType, MatrixCursor cursor) {
        this.provider = provider;
        this.sql = sql;
        this.sectionId = sectionId;
        this.contentType = contentType;
        this.cursor = cursor;
    }

    @Override
    public final void initTables() {
        try {
            // Empty argument array, since the SQL built in query has no placeholders.
            execRawQuery(sql, new String[0]);

            if (super.cursor != null) {
                super.cursor.moveToFirst();
                while (!super.cursor.isAfterLast()) {
                    // Rows without a descriptor blob are skipped.
                    byte[] desc = getBlob("descriptor");
                    if (desc != null) {
                        TocSection s = JsonUtils.fromJson(desc, TocSection.class);
                        // The null check guards the comparison. Only the first matching section is
                        // used, because the loop breaks after handling it.
                        if (s.remoteid != null && s.remoteid.equals(sectionId)) {
                            List<FeedItem> items = SectionItemCache.loadItems(sectionId);
                            if (items != null) {
                                for (FeedItem item : items) {
                                    // Items whose type does not match contentType, or that are
                                    // neither posts nor audio, add no row and log nothing.
                                    if (contentType == FLFeedItemContentProvider.ContentType.TEXT && item.isPost()) {
                                        if ((item.fullText != null && item.fullText.length() > 0)
                                                || (item.getStrippedExcerptText() != null && item.getStrippedExcerptText().length() > 0)) {
                                            addRow(cursor, item);
                                        } else {
                                            FLFeedItemContentProvider.log.error("Text item without text, skipping");
                                        }
                                    } else if (contentType == FLFeedItemContentProvider.ContentType.AUDIO && item.isAudio()) {
                                        // An audio item without its own URL falls back to its
                                        // first inline item when that one has a URL. The row then
                                        // describes the inline item, with its own id, title and
                                        // text.
                                        if (item.audioURL == null && item.inlineItems != null
                                                && item.inlineItems.size() > 0
                                                && item.inlineItems.get(0).audioURL != null) {
                                            item = item.inlineItems.get(0);
                                        }
                                        if (item.audioURL != null) {
                                            addRow(cursor, item);
                                        } else {
                                            FLFeedItemContentProvider.log.error("Audio item without a URL, skipping");
                                        }
                                    }
                                }
                            }
                            // Scanning stops once the matching section is handled, even if it had
                            // no cached items.
                            break;
                        }
                    }
                    super.cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Any failure, such as an unparsable descriptor, ends the scan; rows already added
            // stay in the cursor.
            FLFeedItemContentProvider.log.error("%-E", e);
        }
    }

    /**
     * Values must follow the column order declared in query. Text is fullText when non-empty and
     * the stripped excerpt otherwise, so a TEXT row carries whichever of the two the check
     * accepted; dateCreated is written as a decimal string.
     */
    private void addRow(final MatrixCursor cursor, FeedItem item) {
        String text;
        if (item.fullText != null && item.fullText.length() > 0) {
            text = item.fullText;
        } else {
            text = item.getStrippedExcerptText();
        }

        cursor.addRow(new String[] { item.id, item.getStrippedTitle(), text, item.publisher, contentType.name(),
                item.sourceURL, item.getPageKey(), String.valueOf(item.dateCreated) });
    }
}
