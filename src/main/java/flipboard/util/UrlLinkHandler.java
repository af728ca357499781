/*
 * Decides what to open for a link resolved in a LengthenURLResponse. handleLengthenedUrl first
 * tries the Branch share payload: a gift_of_flipboard intent goes through receiveGiftOfFlipboard,
 * which builds a feed item and section for the gift, adds the section to the current user and
 * returns the section intent together with the gift. If no gift intent comes back, a flipboard URI
 * goes to FlipboardUrlHandler and any other URI is opened with ACTION_VIEW.
 */
package flipboard.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import flipboard.model.FeedItem;
import flipboard.model.FlipItExtras;
import flipboard.model.GiftOfFlipboardObject;
import flipboard.model.Image;
import flipboard.model.LengthenURLResponse;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public final class UrlLinkHandler {

    /**
     * True only when the response, its success flag, its result and the result's URL are all
     * present.
     */
    public static boolean isValidLengthenResponse(LengthenURLResponse res) {
        return res != null && res.success && res.result != null && res.result.url != null;
    }

    public static void handleLengthenedUrl(Context context, LengthenURLResponse.Result result, String logLinkedFrom, Intent intent) {
        Pair<Intent, GiftOfFlipboardObject> gift = null;
        boolean handled = false;
        final Uri resultUri = Uri.parse(result.url);
        FlipItExtras branchShare = result.branch_share;
        if (branchShare != null) {
            // Special-case links that come from a Branch share.
            if (branchShare.data != null && !TextUtils.isEmpty(branchShare.data.intent)) {
                // Only gift_of_flipboard is recognised; any other intent leaves handled false and
                // falls through to generic handling.
                switch (branchShare.data.intent) {
                    case "gift_of_flipboard":
                        gift = UrlLinkHandler.receiveGiftOfFlipboard(context, branchShare, logLinkedFrom);
                        handled = gift != null;
                        break;
                }
                if (handled) {
                    if (gift != null) {
                        // The gift is stored on FlipboardManager before the section activity
                        // starts.
                        FlipboardManager.instance.giftOfFlipboard = gift.second;
                        context.startActivity(gift.first);
                    }
                }
            }
        }

		if (!handled) {
            // The scheme comparison is case-sensitive; flipboard links stay in the app, and all
            // others go to whatever app handles ACTION_VIEW for the URI.
            if (resultUri.getScheme().equals("flipboard")) {
                FlipboardUrlHandler.handleUrl(context, resultUri, logLinkedFrom, intent);
            } else {
                context.startActivity(new Intent(Intent.ACTION_VIEW).setData(resultUri));
            }
        }
    }

    /**
     * Needs the share context, the gift's original data and the exact intent name; if any piece is
     * missing, the share is not treated as a gift.
     */
    public static boolean isGiftOfFlipboard(FlipItExtras flipItExtras) {
        return flipItExtras != null
                && flipItExtras.data != null
                && flipItExtras.data.context != null
                && flipItExtras.data.gift_of_flipboard != null
                && flipItExtras.data.gift_of_flipboard.original != null
                && "gift_of_flipboard".equals(flipItExtras.data.intent);
    }

    /**
     * If this share is a Gift of Flipboard intent, builds the intent that opens the gifted section, paired with the
     * gift; otherwise returns null.
     */
    public static Pair<Intent, GiftOfFlipboardObject> receiveGiftOfFlipboard(Context context, FlipItExtras flipItExtras, String logLinkedFrom) {
        Pair<Intent, GiftOfFlipboardObject> giftIntentPair = null;
        if (UrlLinkHandler.isGiftOfFlipboard(flipItExtras)) {
            // With the config flag off, null is returned and the caller handles the link as a
            // plain URL.
            if (FlipboardManager.instance.getConfigSetting().EnableGiftOfFlipboardReceiveFlow) {
                final FlipItExtras.RelatedData data = flipItExtras.data;
                final android.support.v4.util.ArrayMap<String, String> shareContext = data.context;
                GiftOfFlipboardObject g = data.gift_of_flipboard;

                final GiftOfFlipboardObject.GiftData gift = g.original;
                final FeedItem feedItem = new FeedItem();
                feedItem.title = gift.sectionTitle;
                // Sharer name, avatar, cover and tags come from the share context; topic_tags is
                // split on commas without trimming, so "tech,news" gives [tech, news], "a, b"
                // gives ["a", " b"], and an empty value leaves categories unset.
                if (shareContext != null) {
                    feedItem.authorDisplayName = shareContext.get("sharer_name");
                    feedItem.authorImage = new Image();
                    feedItem.authorImage.smallURL = shareContext.get("sharer_avatar_url");
                    feedItem.imageURL = shareContext.get("cover_image_url");
                    final String tagsCSV = shareContext.get("topic_tags");
                    if (!TextUtils.isEmpty(tagsCSV)) {
                        feedItem.categories = new ArrayList<>(Arrays.asList(tagsCSV.split(",")));
                    }
                }
                feedItem.type = "gift";
                final User user = FlipboardManager.instance.currentUser;
                // An existing section with the same remote id is reused, and its firstItem is
                // replaced with this gift's feed item.
                Section section = user.findSection(gift.remoteid);
                if (section == null) {
                    section = new Section(gift.remoteid, gift.sectionTitle, gift.service, null, false);
                }
                section.firstItem = feedItem;

                // Add the section to the user's sections before opening it
                if (user.isFlipboardAccountMissing()) {
                    user.addTempSection(section);
                } else {
                    section = user.addSection(section, false, false, null);
                }
                Intent i = NavigationHelper.sectionIntent(context, section, logLinkedFrom);
                // invoke feed from the start - to clean the activity stack
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                giftIntentPair = new Pair<>(i, g);
            }
        }
        // Also logs when no gift was built, in which case the pair is null.
        Log.main.info(Format.format("receiveGiftOfFlipboard: %s", giftIntentPair));
        return giftIntentPair;
    }

    /**
     * Prefixes the key, so key "source" is stored as "context.source"; an existing entry with that
     * key is overwritten.
     */
    public static void putContext(Map<String, String> rp, String key, String value) {
        rp.put(String.format("context.%s", key), value);
    }


}
