/*
 * Caches a section's feed items on disk, keyed by the section's remote id, in two lazily created
 * JSON-backed FileStores under the app cache directory: one for items and one for sidebar data.
 * saveItems writes a capped prefix of the section's items. loadItems and getItemsForSection read
 * them back as a list that is never null, and clearItems removes the section's entry from both
 * stores. Each of these operations first emits a trace message.
 */
package flipboard.io;

import flipboard.app.FlipboardApplication;
import flipboard.json.FileJsonStore;
import flipboard.json.TypeToken;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.cache.FileStore;
import flipboard.util.FlipboardUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class SectionItemCache {

    private static FileStore itemCache;
    private static FileStore sidebarCache;

    /**
     * Creates the item-cache directory and store on the first call and returns the same instance
     * on later calls.
     */
    public static FileStore getItemCache() {
        if (itemCache == null) {
            File cacheDir = new File(FlipboardApplication.instance.getCacheDir(), "item-cache");
            cacheDir.mkdir();
            itemCache = new FileStore(cacheDir, new FileJsonStore());
        }
        return itemCache;
    }

    /**
     * Same lazy creation as getItemCache, but for the sidebar-cache directory.
     */
    public static FileStore getSidebarCache() {
        if (sidebarCache == null) {
            File cacheDir = new File(FlipboardApplication.instance.getCacheDir(), "sidebar-cache");
            cacheDir.mkdir();
            sidebarCache = new FileStore(cacheDir, new FileJsonStore());
        }
        return sidebarCache;
    }

    public static void saveItems(Section sectionToWrite) {
        trace("ItemCache:saveItemsToDisk");

        // A section without a remote id cannot be keyed, so nothing is written; an empty item list
        // likewise leaves any earlier cached entry untouched.
        if (sectionToWrite == null || sectionToWrite.tocSection.remoteid == null) {
            return;
        }

        List<FeedItem> itemsToWrite = sectionToWrite.items;
        if (itemsToWrite == null || itemsToWrite.isEmpty()) {
            return;
        }

        List<FeedItem> itemsForCache = new ArrayList<>();
        // The cap counts the children of group items, not just top-level items.
        int MAX_SAVED_ITEM_COUNT = FlipboardManager.instance.getConfigSetting().MaxSavedItemCount;
        int writtenCount = 0;
        // Example with a cap of 10, a group of 8 children, then three single items. The count
        // reaches 8, then 9, then 10, so the third single is not added and three top-level items
        // are stored. The item that crosses the cap is still kept, so the stored child count can
        // exceed the cap.
        for (FeedItem item : itemsToWrite) {
            if (writtenCount >= MAX_SAVED_ITEM_COUNT) {
                break;
            }
            itemsForCache.add(item);
            if (item.isGroup()) {
                // A group whose items list is null counts as one.
                writtenCount += (item.items != null) ? item.items.size() : 1;
            } else {
                writtenCount++;
            }
        }
        String sectionId = sectionToWrite.tocSection.remoteid;
        // Replaces the whole cached entry for this section.
        getItemCache().put(sectionId, itemsForCache);
    }

    public static void clearItems(Section sectionToClear) {
        trace("ItemCache:clearItems");
        if (sectionToClear != null && sectionToClear.tocSection.remoteid != null) {
            getItemCache().remove(sectionToClear.tocSection.remoteid);
            getSidebarCache().remove(sectionToClear.tocSection.remoteid);
        }
    }

    public static List<FeedItem> loadItems(String sectionId) {
        trace("ItemCache:readItemsFromDisk");

        // The anonymous TypeToken subclass captures the generic list type, so the store can
        // deserialize into FeedItem objects.
        Type itemListType = new TypeToken<ArrayList<FeedItem>>(){}.getType();
        // A null id or a missing entry both produce a fresh empty list.
        List<FeedItem> existingItems = sectionId != null ? (List<FeedItem>) getItemCache().get(sectionId, itemListType) : null;
        if (existingItems == null) {
            existingItems = new ArrayList<>();
        }

        return existingItems;
    }

    public static List<FeedItem> getItemsForSection(Section sectionToRead) {
        if (sectionToRead == null) {
            return new ArrayList<>();
        } else {
            // tocSection is dereferenced here, so it must be non-null; a null remote id still
            // yields an empty list via loadItems.
            return SectionItemCache.loadItems(sectionToRead.tocSection.remoteid);
        }
    }

    /**
     * Wraps DisplayUtil.trace so that any exception it throws never propagates; in debug mode the
     * exception is reported at INFO severity.
     */
    public static void trace(String message) {
        try {
            DisplayUtil.trace(message);
        } catch (Exception e) {
            if (FlipboardManager.instance.isDebug) {
                FlipboardUtil.reportError(e, FlipboardUtil.ErrorSeverity.INFO, null);
            }
        }
    }
}
