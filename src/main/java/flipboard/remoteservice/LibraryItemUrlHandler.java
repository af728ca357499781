/*
 * Opens a library feed item in the detail screen, starting from plain string parameters.
 * openLibraryItem checks the parameters, parses the locale and content type, and asks
 * getSectionIdForLibrary for the feed's section id. getSectionIdForLibrary builds a key from
 * category, country and content type and looks it up in the library feeds remote file. A found id
 * is passed with the item id to DetailActivity, and each failure is logged and reported as null or
 * false. findSectionByRemoteId is a separate lookup over the current user's backed-up sections.
 */
package flipboard.remoteservice;

import android.content.Context;
import android.content.Intent;

import flipboard.activities.DetailActivity;
import flipboard.json.JsonUtils;
import flipboard.model.FLObject;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteFileWatcher;
import flipboard.service.Section;
import flipboard.util.Log;

import java.util.Locale;

/**
 * Used to find and show a given item from the Flipboard library feeds.
 */
public final class LibraryItemUrlHandler {

    /**
     * From category ID and locale, find the section id of the corresponding library feed.
     */
    public static String getSectionIdForLibrary(String category, Locale locale,
            FLFeedItemContentProvider.ContentType contentType) {
        // An empty category or a missing locale could never form a valid key, so the lookup stops
        // before touching the remote file.
        if (category == null || category.length() == 0 || locale == null) {
            Log.logApi(Log.Level.ERROR, "Get section id null. Either categoryId is null/empty or locale is none");
            return null;
        }

        // Check the Library's remote file
        RemoteFileWatcher watchFile = FlipboardManager.instance.getFileEntry("externalLibraryFeeds.json");
        // The remote file may not have been downloaded yet; the method returns null rather than
        // waiting for it.
        if (!watchFile.ready) {
            Log.logApi(Log.Level.ERROR, "Get section id null. WatchFile not ready");
            return null;
        }

        byte[] bytes = watchFile.readContent();
        if (bytes == null) {
            Log.logApi(Log.Level.ERROR, "Feeds file was supposed to be ready, but it had no data");
            return null;
        }
        // The whole file is parsed on every call, so the result always reflects the current
        // download.
        FLObject feeds = JsonUtils.fromJson(bytes, FLObject.class);

        // The key is category, country and content type, lowercased and joined by underscores. For
        // category "tech" and a locale with country "US" it is "tech_us_" followed by the
        // lowercased content type. A locale with no country uses "unknown" in that slot.
        String country = locale.getCountry().toLowerCase(Locale.US);
        String countryCode = country.length() == 0? "unknown" : country;

        String key = category + "_" + countryCode + "_" + contentType.toString().toLowerCase(Locale.US);
        // A key missing from the file makes the result null, which the caller treats as "feed not
        // found".
        String result = feeds.getString(key);
        Log.logApi(Log.Level.DEBUG, "Found section for API lib [Key: %s] [result: %s]", key, result);
        return result;
    }

    public static Section findSectionByRemoteId(String remoteId) {
        // The scan returns the first section whose remote id matches, or null when none does.
        for (Section section : FlipboardManager.instance.currentUser.sectionsBackup) {
            if (section.tocSection.remoteid.equals(remoteId)) {
                return section;
            }
        }
        return null;
    }

    public static boolean openLibraryItem(Context context, String categoryId, String localeString, String contentType,
            String itemId) {
        Log.logApi(Log.Level.DEBUG, "Handle url from fliplib showLibraryItem  "
                         + "[category: %s]  [contentType: %s]  [locale: %s]  [itemId: %s]",
                 categoryId, contentType, localeString, itemId);
        // All four parameters are required; any null one ends the call with false before anything
        // is parsed.
        if (categoryId == null || localeString == null || contentType == null || itemId == null) {
            Log.logApi(Log.Level.WARN, "Can't open item, parameters are not valid: "
                    + "category: %s, locale: %s, contentType: %s, itemId: %s",
                    categoryId, localeString, contentType, itemId);
            return false;
        }

        try {
            // "en_US" splits into language "en" and country "US". A string with no underscore
            // makes parts[1] throw, which the catch below turns into false. Any parts after the
            // second are ignored.
            String[] parts = localeString.split("_");
            Locale locale = new Locale(parts[0], parts[1]);
            // valueOf is case-sensitive, so the content type string must match an enum constant
            // name exactly, or it throws IllegalArgumentException.
            String sectionId = getSectionIdForLibrary(categoryId, locale,
                    FLFeedItemContentProvider.ContentType.valueOf(contentType));
            Log.logApi(Log.Level.DEBUG, "Handle url from fliplib get section [sectionId %s]  [itemId: %s]", sectionId, itemId);


            // The item id goes in as the current item, so the detail screen opens on that item
            // within the section.
            if (sectionId != null) {
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("sid", sectionId);
                intent.putExtra("extra_current_item", itemId);
                context.startActivity(intent);
                return true;
            } else {
                Log.logApi(Log.Level.WARN, "Could not find the feed this item belongs to. "
                        + "The parameters are invalid or there is a configuration issue on the Flipboard servers. "
                        + "category: %s, locale: %s, contentType: %s, itemId: %s",
                    categoryId,
                    localeString,
                    contentType,
                    itemId);
            }
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            // This is reached for an unknown content type name or a locale string without an
            // underscore. Both cases return false.
            Log.logApi(Log.Level.WARN, "Can't open item, not a valid ContentType: %s or Locale: %s",
                    contentType, localeString);
        }

        return false;
    }
}
