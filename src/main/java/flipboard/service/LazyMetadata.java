/*
 * Holds a stored object's JSON metadata as an FLObject and reads it from the database only when it
 * is first asked for. getMetadata runs a query inside a transaction keyed by the source's key and
 * parses the stored blob through setMetadata. When no row, no blob or an exception leaves the
 * metadata unset, it falls back to an empty FLObject, so after the first call the result is never
 * null.
 */
package flipboard.service;

import flipboard.json.JsonUtils;
import flipboard.model.FLObject;
import flipboard.toolbox.Format;
import flipboard.util.Log;

public final class LazyMetadata {

    static final Log log = FlipboardManager.log;

    /**
     * source for which we store metadata.
     */
    /* package */ StoredObject source;

    /**
     * Metadata parsed from JSON, loaded on first access.
     */
    /* package */ FLObject metadata;

    /**
     * Constructor
     *
     * @param source the StoredObject that owns this bit of metadata.
     */
    public LazyMetadata(StoredObject source) {
        this.source = source;
    }

    public final FLObject getMetadata() {
        if (metadata == null) {
            // The row is looked up by the source's numeric id, passed as a string query argument.
            FlipboardManager.instance.runInTransaction(source.getKey(), new DatabaseHandler() {
                @Override
                public void initTables() {
                    try {
                        execRawQuery(
                                Format.format("select metadata from %s where id=?", tableName),
                                String.valueOf(source.getId()));
                        if (cursor.moveToNext()) {
                            setMetadata(getBlob("metaData"));
                        }
                    } catch (Exception e) {
                        log.warn("Unexpected exception: %s loading %s.%d.metadata", e, tableName, source.getId());
                    }
                    if (metadata == null) {
                        metadata = new FLObject();
                    }
                }
            });
        }
        return metadata;
    }

    public final void setMetadata(byte[] bytes) {
        if (bytes != null) {
            metadata = JsonUtils.fromJson(bytes, FLObject.class);
        } else {
            metadata = new FLObject();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Comparing forces both sides to load their metadata, so equals may query the database.
        return o instanceof LazyMetadata && getMetadata().equals(((LazyMetadata) o).getMetadata());
    }

    @Override
    public String toString() {
        // Does not trigger a load, so printing never touches the database.
        return metadata == null ? "<not loaded>" : JsonUtils.toJson(metadata);
    }
}
