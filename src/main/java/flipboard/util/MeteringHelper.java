package flipboard.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;

/**
 * The metering of a partner's paywalled articles: a reader without full access may read a
 * service's maximum number of articles (meteringMaxArticleCountPerSession in services.json); each
 * article read is counted once, and past the maximum the articles are blocked by a roadblock.
 */
public final class MeteringHelper {

    public enum AccessType {
        /** No access left: the roadblock is shown instead of the article. */
        NONE,
        /** The article can be read and counts against the meter. */
        COUNTED,
        /** The article is not metered, or the reader has full access through a subscription. */
        FULL
    }

    /** How the reader left an interstitial or a roadblock. */
    public enum ExitPath {
        cancel,
        readArticle,
        subscribe,
        signIn
    }

    public enum MeteringViewUsageType {
        interstitialPage,
        roadblockPage
    }

    /** The metering state handed to the magazine reader, which shows it at the foot of an article. */
    public static class MeteringFooter {
        public String service;
        public int readCount;
        public int maxArticleCount;
        public String statusMessage;
    }

    private static final String PREFS = "metering";

    private MeteringHelper() {
    }

    public static AccessType checkAccess(Context context, FeedItem item) {
        if (item == null || !item.meteringEnabled || item.contentService == null) {
            return AccessType.FULL;
        }
        return checkAccess(context, item.contentService);
    }

    public static AccessType checkAccess(Context context, String service) {
        Account account = FlipboardManager.instance.currentUser.getAccountByService(service);
        if (account != null && account.hasFullAccess()) {
            return AccessType.FULL;
        }
        ConfigService config = FlipboardManager.instance.getConfigService(service);
        return getReadCount(context, service) < config.meteringMaxArticleCountPerSession ? AccessType.COUNTED : AccessType.NONE;
    }

    /** Counts a read of the item against its service's meter (each article once). */
    public static void recordRead(Context context, FeedItem item) {
        if (item.id == null || checkAccess(context, item) != AccessType.COUNTED) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Set<String> read = new HashSet<>(prefs.getStringSet(item.contentService, new HashSet<String>()));
        if (read.add(item.id)) {
            prefs.edit().putStringSet(item.contentService, read).apply();
        }
    }

    public static int getReadCount(Context context, String service) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getStringSet(service, new HashSet<String>()).size();
    }

    /** Debug tool: forgets the articles read of a service. */
    public static void clearMetering(Context context, String service) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(service).apply();
    }

    /** The format of the read count message: the count, the maximum and the service's name. */
    public static String getStatusMessage(ConfigService config) {
        return config.meteringMaxArticleCountPerSession > 0 ? FlipboardManager.instance.context.getString(R.string.metering_status_message) : null;
    }

    /** The format of the explanation of the meter, given the maximum. */
    public static String getExplanation(ConfigService config) {
        return config.meteringMaxArticleCountPerSession > 0 ? FlipboardManager.instance.context.getString(R.string.metering_explanation) : null;
    }

    /** The footer for a metered article that is being counted, else null. */
    public static MeteringFooter getFooter(Context context, FeedItem item) {
        if (checkAccess(context, item) != AccessType.COUNTED) {
            return null;
        }
        ConfigService config = FlipboardManager.instance.getConfigService(item.contentService);
        MeteringFooter footer = new MeteringFooter();
        footer.service = item.contentService;
        footer.readCount = getReadCount(context, item.contentService);
        footer.maxArticleCount = config.meteringMaxArticleCountPerSession;
        String status = getStatusMessage(config);
        if (status != null) {
            footer.statusMessage = flipboard.toolbox.Format.format(status, footer.readCount, footer.maxArticleCount, config.displayName());
        }
        return footer;
    }
}
