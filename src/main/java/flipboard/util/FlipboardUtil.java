/*
 * Static helpers for Android screens: dumping and walking view trees, picking action-bar and
 * social icons from a service's configured style strings, starting the detail screen, and checking
 * locale and layout direction. It also broadcasts the signed-in user's tokens to companion
 * packages, rewrites CDN hosts in URLs, prepares shared images, sends items to magazines, opens
 * the feed tuning popover and reports errors to Bugsnag. Most helpers read process-wide state from
 * FlipboardManager.instance and FlipboardApplication.instance rather than taking it as arguments.
 * Both image paths, downscaleImageForSharing and getImagePathFromUri, end in saveBitmapToCache,
 * which writes one fixed cache file through saveBitmapAsJpeg and then copies EXIF tags with
 * copyExifAttributes.
 */
package flipboard.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.MetaData;

import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.LoadingDialogBuilder;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.flipping.FlipChildView;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.HomeFeedTuningMenu;
import flipboard.gui.HomeFeedTuningMenuList;
import flipboard.gui.PopoverWindow;
import flipboard.gui.TextHost;
import flipboard.model.ConfigService;
import flipboard.model.ConfigSetting;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.ApiService;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.rx.LifecycleBinder;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.ActionQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import com.bugsnag.android.Severity;

public final class FlipboardUtil {

    /**
     * Packages that receive the user sync broadcast; broadcastUserSyncChange sends one broadcast
     * per entry, in this order, each restricted to that package.
     */
    private static final String[] syncPackageNames = new String[] {
            "sstream.app",
            "com.sec.android.magazinewidget",
            "com.samsung.android.internal.headlines",
            "com.samsung.android.app.headlines",
            "com.samsung.android.internal.providers.news",
            "flipboard.boxer.debug",
            "flipboard.boxer.internal",
            "flipboard.boxer.app"
    };


    /**
     * Packages whose presence makes isApiLibraryInstalled return true; a match on any single entry
     * is enough.
     */
    private static final String[] boxerPackageNames = new String[] {
            "flipboard.boxer.app",
            "flipboard.boxer.internal",
            "flipboard.boxer.debug"
    };

    /**
     * Returns the items whose section the current user does not follow.
     */
    public static List<FeedItem> filterHiddenItems(List<FeedItem> items) {
        // A new list is built, so the caller's list is left as it was and the original item order
        // is kept.
        List<FeedItem> result = new ArrayList<FeedItem>();
        for (FeedItem item : items) {
            // The lookup is by the item's remoteid, so an item is treated as a section that the
            // user may follow; currentUser must be set or this throws.
            final Section section = FlipboardManager.instance.currentUser.findSection(item.remoteid);
            // Hide it if you follow it.
            if (section == null || !section.isFollowing()) {
                // Kept when no section matches or the matching section is not followed; for
                // example, items A (unknown) and B (followed) return a list holding only A.
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Logs one line for this view and then recurses into its children with the indent grown by two
     * spaces, so nesting depth shows as leading spaces.
     */
    private static void logViewTree(View view, boolean allItems, int indent) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indent; i++) {
            sb.append(" ");
        }
        // The line starts with the view's toString, then the id, position, laid-out size and
        // measured size in parentheses.
        sb.append(view.toString()).append(" ");
        int id = view.getId();
        if (id != View.NO_ID) {
            String resName = null;
            Resources res = view.getResources();
            if (res != null) {
                try {
                    resName = res.getResourceEntryName(id);
                } catch (Resources.NotFoundException e) {
                    // Ignore id lookup failure.
                }
            }
            String idStr;
            if (resName == null) {
                // Falls back to the raw hex id when the id has no resource entry name or no
                // Resources are available.
                idStr = Format.format("id(0x%x)", id);
            } else {
                idStr = resName;
            }
            sb.append(idStr).append(",");
        }
        sb.append(view.getLeft()).append(",").append(view.getTop()).append(",").append(view.getWidth()).append("x").append(view.getHeight());
        sb.append("(").append(view.getMeasuredWidth()).append('x').append(view.getMeasuredHeight()).append(")");
        // Reports an explicit non-VISIBLE state first; shown=false only appears for a view that is
        // VISIBLE itself but hidden by an ancestor.
        if (view.getVisibility() != View.VISIBLE) {
            sb.append(",visibile=false");
        } else if (!view.isShown()) {
            sb.append(",shown=false");
        }
        if (view.getAlpha() != 1.0f) {
            sb.append(",alpha=").append(view.getAlpha());
        }
        if (view.isLayoutRequested()) {
            sb.append(",layout=true");
        }
        if (view.isFocusable()) {
            sb.append(",focusable");
        }
        if (view.isFocused()) {
            sb.append(",focused");
        }
        if (view.isOpaque()) {
            sb.append(",opaque");
        }
        // hasOnClickListeners is only available from API 15, so older devices simply omit the
        // onclick flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            if (view.hasOnClickListeners()) {
                sb.append(",onclick");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int childCount = vg.getChildCount();
            if (childCount > 0) {
                sb.append(",nchildren=").append(childCount);
            }
        }
        if (view instanceof TextView) {
            sb.append(",size=").append(((TextView) view).getTextSize());
            CharSequence tt = ((TextView) view).getText();
            if (tt != null) {
                // Text longer than 64 characters is shortened through CommonUtils.ellipsize so
                // that a long article body does not flood the log.
                if (tt.length() > 64) {
                    tt = CommonUtils.ellipsize(tt.toString(), 64);
                }
            }
            if (tt == null) {
                sb.append(",text=null");
            } else {
                sb.append(",text='").append(tt).append("'");
            }
        }
        Log.main.info("%s", sb);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            boolean visible = true;
            // With allItems false, a hidden group is not descended into; a FlipChildView is judged
            // by its own visible field, any other group by VISIBLE plus an alpha above zero.
            if (!allItems) {
                if (view instanceof FlipChildView) {
                    visible = ((FlipChildView) view).visible;
                } else {
                    visible = view.getVisibility() == View.VISIBLE && view.getAlpha() > 0.0f;
                }
            }
            if (!visible) {
                int childCount = vg.getChildCount();
                if (childCount > 0) {
                    // For a hidden group with children, one ellipsis line indented two more spaces
                    // stands in for the whole skipped subtree.
                    Log.main.info("%*s...", indent + 2, "", childCount);
                }
                return;
            }
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                logViewTree(vg.getChildAt(i), allItems, indent + 2);
            }
        }
    }

    /**
     * Dumps the whole window's tree, whichever view inside it is passed in.
     */
    public static void logViewHierarchy(View view) {
        // Climbs to the topmost ancestor that is still a View, so the dump starts at the root of
        // the hierarchy.
        while (view.getParent() instanceof View) {
            view = (View) view.getParent();
        }

        // A root whose parent is not a View, such as the window's view root, gets that parent's
        // class name logged first, and the tree is indented by two to sit beneath it.
        if (view.getParent() != null) {
            ViewParent parent = view.getParent();
            StringBuilder sb = new StringBuilder();
            sb.append(parent.getClass().getName());
            if (parent.isLayoutRequested()) {
                sb.append(",layout=true");
            }
            Log.main.info("%s", sb);
            // Passes false, so subtrees that are not visible are summarised rather than logged in
            // full.
            logViewTree(view, false, 2);
        } else {
            logViewTree(view, false, 0);
        }
    }

    /**
     * Maps the service's like style to an action-bar drawable, with the filled variant when
     * isLiked; a null style counts as thumbsUp, and an unrecognised style returns 0.
     */
    public static int getActionBarLikeIcon(ConfigService service, boolean isLiked) {
        int resource = 0;
        String likeIconStyle = service.likeIconStyle != null ? service.likeIconStyle : "thumbsUp";
        switch (likeIconStyle) {
            case "thumbsUp":
                resource = isLiked ? R.drawable.actionbar_liked : R.drawable.actionbar_like_like;
                break;
            case "heart":
                resource = isLiked ? R.drawable.actionbar_hearted : R.drawable.actionbar_like_heart;
                break;
            case "plusOne":
                resource = isLiked ? R.drawable.actionbar_plussed : R.drawable.actionbar_like_plus;
                break;
            case "star":
                resource = isLiked ? R.drawable.actionbar_starred : R.drawable.actionbar_like_star;
        }

        return resource;
    }

    /**
     * Only reblog and retweet have drawables; a null style counts as retweet, and any other value
     * returns 0, which callers must treat as having no icon.
     */
    public static int getShareIconStyleRes(ConfigService service) {
        String shareIconStyle = service.shareIconStyle != null ? service.shareIconStyle : "retweet";

        if (shareIconStyle.equals("reblog")) {
            return R.drawable.actionbar_reblog;
        } else if (shareIconStyle.equals("retweet")) {
            return R.drawable.actionbar_retweet;
        } else {
            return 0;
        }
    }

    /**
     * Only the service whose id is twitter gets the reply arrow; every other service, including
     * one with a null id, gets the comment bubble.
     */
    public static int getActionBarReplyIcon(ConfigService service) {
        if ("twitter".equals(service.id)) {
            return R.drawable.actionbar_reply;
        }
        return R.drawable.actionbar_comment;
    }

    /**
     * Unlike getActionBarLikeIcon, an unknown style here falls through to the star drawable
     * instead of 0, so a drawable is always returned.
     */
    public static int getSocialLikeIcon(ConfigService service) {
        int resource;
        String likeIconStyle = service.likeIconStyle != null ? service.likeIconStyle : "thumbsUp";
        switch (likeIconStyle) {
            case "thumbsUp":
                resource = R.drawable.social_like;
                break;
            case "heart":
                resource = R.drawable.social_heart;
                break;
            case "plusOne":
                resource = R.drawable.social_plus;
                break;
            default:
                resource = R.drawable.social_star;
                break;
        }
        return resource;

    }

    /**
     * Configures the chameleon tint: white when enabled and attribution grey otherwise, with link
     * blue as the highlighted color.
     */
    public static void styleAttributionView(FLChameleonImageView view, boolean enabled, boolean active) {
        int colorRes = enabled ? R.color.white : R.color.grey_text_attribution;
        int drawableColor = view.getResources().getColor(colorRes);
        int activeColor = view.getResources().getColor(R.color.link_blue);
        view.defaultColor = drawableColor; // drawable color
        view.useStateColors = true; // Use different colors for pressed/active states.
        view.highlightedColor = activeColor; // drawable color, highlighted
        view.pressedColorEnabled = false;
        view.disabledColorEnabled = false;
        // Must run after the color fields are set, because the drawables are rebuilt from those
        // fields; setChecked then picks the highlighted state when active.
        view.updateDrawables(); // reinitialize the drawables
        view.setChecked(active);
    }

    public static int getSocialReplyIcon(ConfigService service) {
        if ("twitter".equals(service.id)) {
            return R.drawable.social_reply;
        }
        return R.drawable.social_comment;
    }

    /**
     * Any style other than reblog, including null, yields the retweet drawable, so this never
     * returns 0.
     */
    public static int getSocialShareIcon(ConfigService service) {
        String shareIconStyle = service.shareIconStyle != null ? service.shareIconStyle : "retweet";
        return "reblog".equals(shareIconStyle) ? R.drawable.social_reblog : R.drawable.social_retweet;
    }

    public static int getSocialFlipIcon() {
        return R.drawable.social_flip;
    }

    /**
     * Opens the url in DetailActivityStayOnRotation.
     * @param context Context used to start the activity.
     * @param url The url to load.
     * @param sid Optional section id, passed along as the "sid" extra.
     */
    public static void openDetailActivity(Context context, String url, String sid) {
        // The url travels in the detail_open_url extra; sid is added only when non-null, so the
        // extra is absent rather than null otherwise.
        final Intent intent = new Intent(context, DetailActivityStayOnRotation.class);
        intent.putExtra("detail_open_url", url);
        if (sid != null) {
            intent.putExtra("sid", sid);
        }

        context.startActivity(intent);
    }

    public static void openDetailActivityForResult(Activity activity, String url) {
        final Intent intent = new Intent(activity, DetailActivityStayOnRotation.class);
        intent.putExtra("detail_open_url", url);
        // Wide viewport is switched off for this entry point, and the result is delivered to the
        // calling activity under request code 101.
        intent.putExtra("use_wide_viewport", false);
        activity.startActivityForResult(intent, 101);
    }

    public static void openFlipmagArticle(Context context, String articleId) {
        final Intent intent = new Intent(context, DetailActivityStayOnRotation.class);
        // Passes an article id in flipmag_load_article rather than a url, so the detail screen
        // loads that article by id.
        intent.putExtra("flipmag_load_article", articleId);
        context.startActivity(intent);
    }

    /*
     * Utilities for view
     */

    public static void applyViewPadding(TextHost view, int paddingValue) {
        // The cast assumes every TextHost passed in is also a View; one that is not makes this
        // throw ClassCastException.
        DisplayUtil.applyPadding((View) view, paddingValue);
    }

    /*
     * Compose 'clear' warning
     */

    public static boolean shouldShowComposeClearWarning() {
        // The English text of compose_clear_msg, compared against the localized resource to detect
        // whether a translation exists.
        final String expectedWarning = "All text and attachments will be removed.";
        String actualWarning = FlipboardApplication.instance.getString(R.string.compose_clear_msg);
        // True in any English locale, or when the string has been translated; false only when the
        // locale is not English but the resource still holds the English text, so an untranslated
        // warning is not shown.
        return Locale.getDefault().getLanguage().equals("en") || !actualWarning.equals(expectedWarning);
    }

    /**
     * Checks whether RTL mode should be used: Arabic locale on SDK 17 or newer, and not a tablet layout.
     *
     * @return true if RTL mode should be used, false otherwise.
     */
    /** The restricted (China) build offers no outside sign-in services. */
    public static boolean isRestrictedMode() {
        // Reads the static build flag, so the answer is fixed for the whole process.
        return FlipboardManager.isChinaBuild;
    }

    public static boolean isRtlLayout() {
        // Arabic locale on API 17 or later, but never on the tablet layout.
        return isArabicLocaleForSdk(true) && !FlipboardApplication.instance.isTabletLayout;
    }

    public static boolean isRtlLayoutLegacy() {
        // Same as isRtlLayout but accepts API 16 as well, for the legacy path.
        return isArabicLocaleForSdk(false) && !FlipboardApplication.instance.isTabletLayout;
    }

    /**
     * The SDK floor is 17 when forSdk17 is true and 16 otherwise; for example, an Arabic locale on
     * API 16 passes only with false.
     */
    private static boolean isArabicLocaleForSdk(boolean forSdk17) {
        // startsWith rather than equals, so any language code beginning with ar is accepted.
        return Build.VERSION.SDK_INT >= (forSdk17 ? 17 : 16)
                && Locale.getDefault().getLanguage().startsWith("ar");
    }

    /**
     * Tells the companion packages about a login or logout, but only once both API tokens are
     * present.
     */
    public static void broadcastUserSyncChange(String uid, String tuuid, String serviceName, boolean isServiceConnected) {
        final String accessToken = FlipboardManager.instance.accessToken;
        final String refreshToken = FlipboardManager.instance.refreshToken;
        // Without both tokens nothing is broadcast; a token request is started instead, unless uid
        // is null or 0, and the change itself is not queued here.
        if (refreshToken == null || accessToken == null) {
            if (uid != null && !uid.equals("0")) {
                Log.logApi(Log.Level.DEBUG, "Send request to fetch api accesstoken from flap (uid is %s)", uid);
                FlipboardManager.instance.requestApiToken(new FlipboardUtilClosure());
            }
            return;
        }

        // One intent is built and reused; only its target package changes between sends.
        Intent intent = new Intent("flipboard.app.broadcast.SYNC_USER_CHANGE");
        intent.putExtra("uid", uid);
        intent.putExtra("tuuid", tuuid);
        intent.putExtra("service_name", serviceName);
        // Action id 0 means the service was connected and 1 means it was not.
        intent.putExtra("sstream.api.action.id", isServiceConnected ? 0 : 1);
        // Lets receivers in packages that are in the stopped state still get the broadcast.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("sstream.api.access.token", accessToken);
        intent.putExtra("sstream.api.refresh.token", refreshToken);
        for (String packageName : syncPackageNames) {
            intent.setPackage(packageName);
            // Sent with a receiver permission, so only a receiver holding that permission gets the
            // tokens.
            FlipboardApplication.instance.sendBroadcast(intent, "sstream.app.broadcast.SYNC_USER");
            // The tokens pass through Log.mask before being written to the debug log.
            Log.logApi(Log.Level.DEBUG, "Broadcast sync intent to api lib package %s [userid: %s]  [service: %s]  [logout: %s] [accessToken: %s]  [refreshToken: %s]",
                    packageName, uid, serviceName, isServiceConnected, Log.mask(6, accessToken), Log.mask(6, refreshToken));
        }
    }

    /**
     * Scans every installed package against boxerPackageNames and returns on the first match.
     */
    public static boolean isApiLibraryInstalled() {
        try {
            List<PackageInfo> packageInfos = FlipboardApplication.instance.getApplicationContext().getPackageManager().getInstalledPackages(0);
            for (PackageInfo packageInfo : packageInfos) {
                for (String boxerPackageName : boxerPackageNames) {
                    if (packageInfo.packageName.equals(boxerPackageName)) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            // Any failure while listing packages results in false; the stack trace is printed only
            // in debug builds.
            if (FlipboardManager.instance.isDebug) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Swaps the default CDN host in url for the host configured for a country, returning url
     * unchanged when any required config piece is missing.
     */
    public static String rewriteCdnHost(String url) {
        final ConfigSetting config = FlipboardManager.instance.getConfigSetting();

        // Restricted builds always look up the cn entry; other builds use the current countryCode
        // and also require it to be non-null.
        if (FlipboardManager.isChinaBuild) {
            if (url != null && config != null && config.FlipboardCDNHost != null && config.geoCountryCode != null) {
                // China builds always use the "cn" entry.
                ConfigSetting.GeoCountryCode geoCC = config.geoCountryCode.get("cn");
                if (geoCC != null && geoCC.FlipboardCDNHost != null) {
                    String newHost = geoCC.FlipboardCDNHost;
                    // Replace "//cdn.flipboard.com" with "//[newhost]"
                    int start = url.indexOf("//cdn.flipboard.com");
                    // Only the first plain occurrence after a double slash is replaced: the prefix
                    // up to and including the two slashes is kept, then the new host, then the
                    // remainder starting 19 characters past the match.
                    if (start >= 0) {
                        int post = start + 2 + 17; // 17 is the length of "cdn.flipboard.com"
                        url = url.substring(0, start + 2) + newHost + url.substring(post);
                    }
                    // Replace "%2F%2Fcdn.flipboard.com" with "%2F%2F[newhost]"
                    while ((start = url.indexOf("%2F%2Fcdn.flipboard.com")) >= 0) {
                        int post = start + 6 + 17; // 17 is the length of "cdn.flipboard.com"
                        url = url.substring(0, start + 6) + newHost + url.substring(post);
                    }
                }
            }
        } else {
            if (url != null && config != null && config.FlipboardCDNHost != null && config.geoCountryCode != null && FlipboardManager.instance.countryCode != null) {
                // Other builds use the entry for the current country code.
                ConfigSetting.GeoCountryCode geoCC = config.geoCountryCode.get(FlipboardManager.instance.countryCode);
                if (geoCC != null && geoCC.FlipboardCDNHost != null) {
                    String newHost = geoCC.FlipboardCDNHost;
                    // Replace "//cdn.flipboard.com" with "//[newhost]"
                    int start = url.indexOf("//cdn.flipboard.com");
                    if (start >= 0) {
                        int post = start + 2 + 17; // 17 is the length of "cdn.flipboard.com"
                        url = url.substring(0, start + 2) + newHost + url.substring(post);
                    }
                    // Replace "%2F%2Fcdn.flipboard.com" with "%2F%2F[newhost]"
                    while ((start = url.indexOf("%2F%2Fcdn.flipboard.com")) >= 0) {
                        int post = start + 6 + 17; // 17 is the length of "cdn.flipboard.com"
                        url = url.substring(0, start + 6) + newHost + url.substring(post);
                    }
                }
            }
        }
        return url;
    }
    public static void executeOnBackgroundExecutor(AsyncTask asyncTask) {
        // Runs the task on the shared background executor rather than the default serial one, so
        // it does not queue behind other AsyncTasks.
        asyncTask.executeOnExecutor(FlipboardManager.backgroundExecutor);
    }

    public static boolean shouldShowLauncherIcon() {
        // Defaults to true, so a build without the show_launcher_icon resource still shows the
        // icon.
        boolean showLauncher = true;
        try {
            showLauncher = FlipboardApplication.instance.getResources().getBoolean(R.bool.show_launcher_icon);
        } catch (Resources.NotFoundException e) {
            // Left blank on purpose.
        }
        return showLauncher;
    }

    /**
     * Submits a magazine create usage event; callers pass navFrom to record where creation
     * started.
     */
    public static void logMagazineUsage(Magazine magazine, String navFrom) {
        UsageEvent magazineCreatedEvent = UsageEvent.create(UsageEvent.EventAction.create, UsageEvent.EventCategory.magazine);
        String magazineId = magazine.getAuthStrippedRemoteId();
        // A default magazine additionally gets its type recorded as default_ followed by its
        // title.
        if (magazine.magazineIsDefault) {
            String id = DisplayUtil.concat("default_", magazine.title);
            magazineCreatedEvent.set(UsageEvent.CommonEventData.magazine_type, id);
        }
        magazineCreatedEvent.set(UsageEvent.CommonEventData.magazine_id, magazineId)
                .set(UsageEvent.CommonEventData.magazine_category, magazine.magazineCategory)
                .set(UsageEvent.CommonEventData.magazine_name, magazine.title)
                .set(UsageEvent.CommonEventData.type, magazine.isMagazineVisible() ? UsageEvent.EventDataType.public_mag : UsageEvent.EventDataType.private_mag)
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .submit();
    }

    /**
     * Downscales the image for sharing if it has more pixels than MAX_PIXELS.
     *
     * @param filePath Path to original file
     * @param MAX_PIXELS Maximum number of pixel. If original image has more than this amount of pixel, downscaling will be done.
     * @return If downscaling wasn't necessary, original filepath will be returned. Else, path to newly created image is returned.
     * @throws IOException
     */

    public static String downscaleImageForSharing(Context context, String filePath, int MAX_PIXELS) throws IOException {
        // Reads only the dimensions first, so a large image is not decoded into memory when it
        // needs no scaling.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Ratio of actual pixels to the limit; for example, 4000 by 3000 with a limit of 3,000,000
        // gives 4.0.
        double divideBy = (double) options.outWidth * options.outHeight / MAX_PIXELS;
        if (divideBy > 1) {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            // EXIF is read from the original file before saving, so tags such as orientation can
            // be copied to the smaller copy.
            ExifInterface oldExif = new ExifInterface(filePath);
            // The square root spreads the reduction over both sides: 4.0 becomes 2.0, giving 2000
            // by 1500, which is exactly 3,000,000 pixels.
            divideBy = Math.sqrt(divideBy);

            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, (int) (options.outWidth / divideBy),
                    (int) (options.outHeight / divideBy), true);
            // The full-size bitmap is released right away; the scaled one is recycled inside
            // saveBitmapToCache once written.
            bitmap.recycle();
            filePath = saveBitmapToCache(context, newBitmap, oldExif);
        }
        return filePath;
    }

    /**
     * Resolves a picked image to a file path, going through the media store when possible and
     * caching the decoded image when no path is available; returns null when nothing works.
     */
    public static String getImagePathFromUri(final Uri uri, Activity activity) {
        String path = null;

        if (uri != null) {
            // Redirect the old gallery3d provider authority to the Google gallery3d one.
            try {
                // Uris under the older gallery provider authority are rewritten to the newer
                // authority before querying.
                final Uri contentUri = uri.toString().startsWith("content://com.android.gallery3d.provider")
                        ? Uri.parse(uri.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"))
                        : uri;
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                // managedQuery ties the cursor to the activity's lifecycle, so it is not closed
                // here.
                Cursor cursor = activity.managedQuery(contentUri, filePathColumn, null, null, null);
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                    cursor.moveToFirst();
                    // An empty result returns null straight away, skipping the stream fallback
                    // below.
                    if (cursor.getCount() == 0) {
                        return path;
                    }
                    path = cursor.getString(columnIndex);
                } else {
                    // With no cursor at all, the uri's own path is used, which suits file uris.
                    path = contentUri.getPath();
                }

                if (path == null) {
                    // In case path is still null, decode the stream and save it to the cache.
                    try {
                        // Last resort: decode the content stream and save it to the cache file; a
                        // stream that does not decode leaves path null.
                        InputStream inputStream = activity.getContentResolver().openInputStream(contentUri);
                        try {
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            if (bitmap != null) {
                                path = saveBitmapToCache(activity, bitmap, null);
                            }
                        } finally {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        }
                    } catch (IOException e) {
                        Log.main.warn("Error sharing image to somewhere else, %s", e);
                    }
                }
            } catch (Exception e) {
                // Any other failure is printed and whatever path was found so far is returned,
                // possibly null.
                e.printStackTrace();
            }
        }

        return path;
    }

    public static void saveBitmapAsJpeg(Bitmap bitmap, File outputFile) {
        try {
            OutputStream os = new FileOutputStream(outputFile);
            try {
                // JPEG at quality 80; the stream is closed in the finally block even if
                // compression throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            } finally {
                os.close();
            }
        } catch (IOException e) {
            // IO errors are only logged, so callers such as saveBitmapToCache carry on and return
            // the path even when the write failed.
            Log.main.error("%-E", e);
        }
    }

    public static void sendItemToMagazine(FlipboardActivity activity, Magazine magazine, String navFrom, String userId) {
        final List<String> targets = new ArrayList<String>();
        // The item goes to exactly one target, the magazine's own magazineTarget.
        targets.add(magazine.magazineTarget);
        // The compose request runs on the io scheduler, its result is mapped by
        // FlipboardUtilClosure3, tied to the activity's lifecycle, and delivered on the main
        // thread.
        rx.Observable o = ApiService.getClient()
                .compose(userId, magazine.service,
                        navFrom, magazine.remoteid, targets, null)
                .subscribeOn(rx.schedulers.Schedulers.io()).map(new FlipboardUtilClosure3()).compose(LifecycleBinder.bindActivity(activity))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
        // A cancelable sending dialog wraps the stream, then FlipboardUtilClosure2 handles the
        // outcome with the activity and magazine.
        LoadingDialogBuilder builder = activity.createProgressBuilder().setMessageRes(R.string.sending);
        builder.cancelable = true;
        o.compose(builder.build()).subscribe(new FlipboardUtilClosure2(activity, magazine));
    }

    public static void showFeedTuningMenu(Section section, final FeedItem feedItem, View anchorView, String navFrom) {
        // The popover is anchored to anchorView and created in the activity found from that view's
        // context.
        final PopoverWindow popoverWindow = new PopoverWindow(DisplayUtil.findActivity(anchorView.getContext()), anchorView, R.layout.feed_tuning_menu_scrolling);
        HomeFeedTuningMenu homeFeedTuningMenu = (HomeFeedTuningMenu) popoverWindow.contentView.findViewById(R.id.home_feed_tuning_menu);
        // The listener is given the popover so the menu can close it.
        homeFeedTuningMenu.setHomeFeedTuningMenuListener(new FlipboardUtilClosure4(popoverWindow));
        homeFeedTuningMenu.feedItem = feedItem;
        homeFeedTuningMenu.section = section;
        homeFeedTuningMenu.navFrom = navFrom;

        // The inner list needs the same item and section as the outer menu, so both are set here.
        HomeFeedTuningMenuList menu = homeFeedTuningMenu.homeFeedTuningMenuList;
        menu.feedItem = feedItem;
        menu.section = section;
        String domain = feedItem.sourceDomain;
        // With no source domain there is nothing to mute, so the mute row is removed from the
        // layout instead of being shown blank.
        if (TextUtils.isEmpty(domain)) {
            menu.muteRow.setVisibility(View.GONE);
        } else {
            menu.muteSourceTextView.setText(domain);
        }

        homeFeedTuningMenu.sectionLinks = feedItem.getRelatedTopics();

        popoverWindow.setColors(anchorView.getResources().getColor(R.color.white),
                anchorView.getResources().getColor(R.color.white), 0);
        popoverWindow.setTriangleSize(
                anchorView.getResources().getDimensionPixelSize(R.dimen.popover_arrow_base),
                anchorView.getResources().getDimensionPixelSize(R.dimen.popover_arrow_height));
        // Shown before the open_tuner usage event and the caretButtonTapped hint action are
        // recorded.
        popoverWindow.show();
        ActionQueue.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.open_tuner, section, feedItem, null)
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .submit();
        HintManager.instance.logLocalAction("caretButtonTapped");
    }

    @SuppressLint("InlinedApi")
    private static String saveBitmapToCache(Context context, Bitmap bitmap, ExifInterface oldExif) throws IOException {
        // Always writes to share_image.jpg in the cache dir, so each call overwrites the file from
        // the previous call.
        File cache = context.getCacheDir();
        StringBuilder cacheBuilder = new StringBuilder(cache.getAbsolutePath());
        // Adds a trailing slash only when the path lacks one, so the file name is never run into
        // the directory name.
        if (cacheBuilder.charAt(cacheBuilder.length() - 1) != '/') {
            cacheBuilder.append("/");
        }
        File f = new File(cacheBuilder.append("share_image.jpg").toString());
        // Deletes and recreates the file so the JPEG is written into an empty file.
        f.delete();
        f.createNewFile();
        // Write the bitmap to a file as a JPEG.
        FlipboardUtil.saveBitmapAsJpeg(bitmap, f);
        // Recycles the bitmap passed in; callers must not use it after this call.
        bitmap.recycle();
        // Transfer the EXIF attributes of the original file to the newly created one.
        if (oldExif != null) {
            ExifInterface newExif = new ExifInterface(f.getAbsolutePath());
            // Only these tags are carried over; any other tag in the original is dropped.
            String[] EXIF_ATTRIBUTES = {"FNumber", "ExposureTime", "ISOSpeedRatings",
                    "GPSAltitude", "GPSAltitudeRef", "DateTime", "Flash", "FocalLength", "GPSDateStamp",
                    "GPSLatitude", "GPSLatitudeRef", "GPSLongitude", "GPSLongitudeRef", "GPSProcessingMethod", "GPSTimeStamp",
                    "ImageLength", "ImageWidth", "Make", "Model", "Orientation", "WhiteBalance"};
            List<String> copyList = new ArrayList<>();
            Collections.addAll(copyList, EXIF_ATTRIBUTES);
            copyExifAttributes(oldExif, newExif, copyList);
        }
        return f.getAbsolutePath();
    }

    /**
     * Copies each listed tag that is present in the old file, then saves once at the end so the
     * new file is rewritten a single time.
     */
    private static void copyExifAttributes(ExifInterface exifOld, ExifInterface exifNew, List<String> attributes) throws IOException {
        for (String attribute : attributes) {
            String value = exifOld.getAttribute(attribute);
            if (value != null) {
                exifNew.setAttribute(attribute, value);
            }
        }
        exifNew.saveAttributes();
    }

    /**
     * Returns the email-shaped part of the first account of type com.google whose name contains
     * one, or null.
     */
    public static String getGoogleAccountEmail(final Context context) {
        try {
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType("com.google");
            for (Account account : accounts) {
                String possibleEmail = account.name;
                // find rather than matches, so an address embedded in a longer name is still
                // extracted.
                Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(possibleEmail);
                if (matcher.find()) {
                    return matcher.group();
                }
            }
        } catch (Throwable t) {
            // Any failure, for instance a missing accounts permission, is logged at debug level
            // and yields null.
            Log.main.debug("%-E", t);
        }
        return null;
    }

    /**
     * Depth-first, pre-order: each child is passed to the callback before its own children; the
     * group v itself is never passed.
     */
    public static void forEachDescendant(ViewGroup v, Callback<View> callback) {
        for (int i = 0, childCount = v.getChildCount(); i < childCount; i++) {
            View child = v.getChildAt(i);
            callback.accept(child);
            if (child instanceof ViewGroup) {
                forEachDescendant((ViewGroup) child, callback);
            }
        }
    }

    /**
     * Recurses into every child group, matching or not, so matches nested under non-matching
     * groups are still found.
     */
    public static <T extends View> void forEachDescendantOfType(ViewGroup v, Class<T> type, Callback<T> callback) {
        for (int i = 0, childCount = v.getChildCount(); i < childCount; i++) {
            View child = v.getChildAt(i);
            if (type.isInstance(child)) {
                //noinspection unchecked
                callback.accept((T) child);
            }
            if (child instanceof ViewGroup) {
                forEachDescendantOfType((ViewGroup) child, type, callback);
            }
        }
    }

    /**
     * Reports only the nearest ancestor of the given type, then stops; v itself is never tested,
     * and a v that is not a ViewGroup yields no call.
     */
    public static <T extends View> void forEachAncestorOfType(View v, Class<T> type, Callback<T> callback) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            while (g.getParent() instanceof View) {
                View parent = (View) g.getParent();
                if (type.isInstance(parent)) {
                    //noinspection unchecked
                    callback.accept((T) parent);
                    // Stops at the first match, so a more distant ancestor of the same type is
                    // never reported.
                    break;
                }
                if (parent instanceof ViewGroup) {
                    g = (ViewGroup) parent;
                    continue;
                }
                // A parent that is a View but not a ViewGroup ends the climb.
                break;
            }
        }
    }

    /**
     * Renders HTML into the view and replaces each link span with FlURLSpan so taps open the
     * in-app detail screen.
     */
    public static void setHtmlTextWithLinks(TextView textView, String text) {
        final Spanned spanText = Html.fromHtml(text);
        textView.setText(spanText);
        if (spanText.length() > 0) {
            URLSpan[] urls = spanText.getSpans(0, spanText.length() - 1, URLSpan.class);
            if (urls.length > 0) {
                for (URLSpan span : urls) {
                    int start = spanText.getSpanStart(span);
                    int end = spanText.getSpanEnd(span);
                    FlURLSpan replacementSpan = new FlURLSpan(span.getURL());
                    // Each pass copies the view's current text, swaps one span at the offsets read
                    // from spanText, and sets it back, so swaps from earlier passes are kept.
                    SpannableString builder = new SpannableString(textView.getText());
                    builder.removeSpan(span);
                    builder.setSpan(replacementSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(builder);
                }
                // Enables link tapping only when at least one link was found.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    public static void animateViewLayout(View view, Rect initialPosition, int duration, Rect finalPosition) {
        animateViewLayoutWithCallback(view, initialPosition, duration, finalPosition, null);
    }

    /**
     * When the view's left and top already equal initialPosition's, it is laid out at
     * initialPosition immediately and onComplete is posted to the main thread; otherwise a
     * ViewLayoutAnimation is created with the given duration.
     */
    public static void animateViewLayoutWithCallback(View view, Rect initialPosition, int duration, Rect finalPosition, final Runnable onComplete) {
        int currentLeft = view.getLeft();
        int currentTop = view.getTop();
        // Skip the animation when the view already sits at initialPosition's origin.
        final boolean alreadyInPlace = currentLeft == initialPosition.left && currentTop == initialPosition.top;
        if (alreadyInPlace) {
            view.layout(initialPosition.left, initialPosition.top, initialPosition.right, initialPosition.bottom);
            if (onComplete != null) {
                FlipboardManager.instance.runOnMainThread(onComplete);
            }
        } else {
            // The animation object is not kept here, and onComplete is handed to it.
            new ViewLayoutAnimation(view, duration, initialPosition, finalPosition, onComplete);
        }
    }

    /* Flush static caches. */

    public static void resetStaticCaches() {
        // Clears the in-memory image cache and the download cache together.
        ImageLoader.clearMemoryCache();
        DownloadCache.clearCache();
    }

    public static void assertUiThread(String message) {
        // The message goes to DisplayUtil.isOnUiThread; when off the UI thread, a warning is
        // reported without that message.
        if (!DisplayUtil.isOnUiThread(message)) {
            reportError(new RuntimeException("checkUIThread failed"), ErrorSeverity.WARNING, null);
        }
    }

    /**
     * Resolves the magazine to flip into: the item's own target first, then the section meta's,
     * then the user's stored copy of the magazine.
     */
    public static String getMagazineTarget(Section section, FeedItem feedItem) {
        String magazineTarget = null;
        if (feedItem != null) {
            magazineTarget = feedItem.magazineTarget;
        }
        // section must be non-null; feedItem may be null, which skips the first source.
        if (magazineTarget == null && section.meta != null) {
            magazineTarget = section.meta.magazineTarget;
        }

        if (magazineTarget == null && section.meta != null) {
            // Fall back to the user's full copy of the magazine.
            Magazine fullMag = FlipboardManager.instance.currentUser.getMagazineByRemoteId(section.tocSection.remoteid);
            if (fullMag != null) {
                magazineTarget = fullMag.magazineTarget;
            }
        }
        return magazineTarget;
    }

    /*
     * Use this for logging and error reporting. Under debug mode it also logs; the error is always reported to the
     * error reporting system, where severity is used.
     */
    public static void reportError(Throwable t, ErrorSeverity severity, String whatIsWrong) {
        // Debug builds also print the stack trace and the note locally; the report to Bugsnag
        // happens in every build.
        if (FlipboardManager.instance.isDebug) {
            t.printStackTrace();
            if (whatIsWrong != null) {
                Log.main.error("%s", whatIsWrong);
            }
        }
        if (whatIsWrong == null) {
            Bugsnag.getClient().notify(t, severity.bugSnagseverity);
        } else {
            // The note is attached as metadata under the Event info tab, keyed Extra info.
            MetaData md = new MetaData();
            md.addToTab("Event info", "Extra info", whatIsWrong);
            Bugsnag.getClient().notify(t, severity.bugSnagseverity, md);
        }
    }

    /**
     * Link span that opens its URL in the detail screen for a result rather than handing it to the
     * system.
     */
    public static class FlURLSpan extends URLSpan {
    	public FlURLSpan(String url) {
    		super(url);
    	}
    	@Override
    	public void onClick(View widget) {
    		// The widget's context must be a FlipboardActivity, or this cast throws.
    		FlipboardActivity activity = (FlipboardActivity)widget.getContext();
    		Intent intent = new Intent(widget.getContext(), DetailActivityStayOnRotation.class);
    		intent.putExtra("detail_open_url", getURL());
    		// Uses request code 101, the same as openDetailActivityForResult.
    		activity.startActivityForResult(intent, 101);
    	}
    }

    /**
     * Each constant pairs a Bugsnag severity with a lowercase name; reportError uses only the
     * Bugsnag value.
     */
    public enum ErrorSeverity {
    	INFO(Severity.INFO, "info"),

    	WARNING(Severity.WARNING, "warning"),

    	ERROR(Severity.ERROR, "error");

    	final Severity bugSnagseverity;
    	private final String sentrySeverity;

    	ErrorSeverity(Severity bugSnagSeverity, String sentrySeverity) {
    		this.bugSnagseverity = bugSnagSeverity;
    		this.sentrySeverity = sentrySeverity;
    	}
    }
}
