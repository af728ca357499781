/*
 * Static helpers that carry feed items and sections out of the reading screens. They cover liking,
 * sharing by email, to installed apps and compose targets, building the shareToWechat link,
 * flipping into magazines, opening comments, sources and sections, and muting, hiding, blocking or
 * flagging authors. Most entry points take the current FlipboardActivity and either start an
 * Intent or show a SimpleDialogFragment, whose listener is handed the arguments the action needs.
 * Liking runs toggleLike, then maybePromptFacebookShare, then performLike; openCompose,
 * composeWithAccount and shareToWechat all start from the Bundle built by createReferenceBundle.
 * Shared state sits in FlipboardManager.instance: the current user's accounts decide which prompts
 * appear, and its preferences hold the per-target and per-service counters written by
 * incrementShareTargetUsage and incrementTimesUsed.
 */
package flipboard.util;

import static flipboard.toolbox.Format.format;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.activities.CommentsActivity;
import flipboard.activities.ComposeActivity;
import flipboard.activities.FeedActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.SettingsFragment;
import flipboard.activities.ShareActivity;
import flipboard.usage.ActionQueue;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.flipping.PageBitmap;
import flipboard.app.flipping.ScreenshotPool;
import flipboard.gui.FlipItemSheet;
import flipboard.gui.PopoverWindow;
import flipboard.gui.ProgressToast;
import flipboard.gui.ServiceIconDrawable;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.gui.section.CoverUtils;
import flipboard.io.NetworkManager;
import flipboard.model.AdNativeImpressionValues;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Metric;
import flipboard.service.Account;
import flipboard.service.FeedItemHelper;
import flipboard.service.FlapSaveTask;
import flipboard.service.FlipboardManager;
import flipboard.service.HintStateStore;
import flipboard.service.HockeyCrashListener;
import flipboard.service.Section;
import flipboard.service.ShareCallback;
import flipboard.service.User;
import flipboard.settings.Facebook;
import flipboard.settings.Settings;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Strings;
import flipboard.toolbox.usage.UsageEvent;

import com.flipboard.bottomsheet.commons.IntentPickerSheetView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.hockeyapp.android.ExceptionHandler;

public class SocialHelper {
    /**
     * Logger tagged "SocialHelper"; in this class only hasShareAppInstalled writes to it, when a
     * service's package is found among share targets.
     */
    public static final Log log = Log.get("SocialHelper");

    /**
     * Read once when the class is initialised; methods here reach the current user, config
     * services and main-thread runner through it, though several also go to
     * FlipboardManager.instance directly.
     */
    public static final FlipboardManager flipboardManager = FlipboardManager.instance;

    /**
     * Sort order given to every share sheet built by shareToApps; one instance is created in the
     * static block and shared by all sheets.
     */
    private static final Comparator<IntentPickerSheetView.ActivityInfo> shareOrder;

    static {
        shareOrder = new ShareTargetComparator();
    }

    // Counts how often the given share target has been used.
    static void incrementShareTargetUsage(IntentPickerSheetView.ActivityInfo item) {
        // The key splits compose targets (per account user id) from app targets (per activity
        // class name), see timesUsedKey. A missing value reads as 0, so the first use stores 1;
        // apply writes asynchronously.
        String key = timesUsedKey(item);
        FlipboardManager.instance.preferences.edit().putInt(key, FlipboardManager.instance.preferences.getInt(key, 0) + 1).apply();
    }

    /**
     * Flips an item's like state through the item's social service. It stops with a toast when
     * offline, with a dialog when the service cannot unlike, and with a login prompt when liking
     * without an account; otherwise it hands over to maybePromptFacebookShare.
     */
    public static void toggleLike(final FeedItem item, final FlipboardActivity activity, final Section section, final AdNativeImpressionValues adNativeImpressionValues) {
        // The target state: true means this tap is a like, false an unlike of an item that is
        // liked now.
        final boolean like = !item.isLiked();
        final ConfigService service = flipboardManager.getConfigService(item.socialServiceName());
        if (!NetworkManager.instance.isOnline()) {
            // Offline: !like is the state before the tap, so the item is left as it was and only
            // the network toast is shown.
            item.setLiked(!like);
            ProgressToast.showFailure(activity, activity.getResources().getString(R.string.network_not_available));
        } else if (!like && !item.canUnlike(service)) {
            // The service cannot unlike: the dialog names the service and the item is set back to
            // liked, which was its state before the tap.
            final SimpleDialogFragment error = new SimpleDialogFragment();
            error.setTitle(R.string.unlike_error_title);
            error.message = format(activity.getString(R.string.unlike_error_unsupported_format), service.getName());
            error.setPositiveText(R.string.ok_button);
            error.show(activity.getSupportFragmentManager(), "error_like");
            item.setLiked(true);
        } else {
            final User user = flipboardManager.currentUser;
            // A null account means the user is not logged in to this item's service.
            final Account account = user.getAccountByService(service.id);
            if (account == null) {
                if (!like) {
                    // Not logged in to the service: just reset the like state
                    item.setLiked(false);
                } else {
                    final SimpleDialogFragment alert = new SimpleDialogFragment();
                    alert.setTitle(R.string.login_alert_title);
                    // Wording is picked from likeActionType: "favorite", "star" or "plusOne" get
                    // their own format; null or any other value falls to the generic like format.
                    // For "star" the message is the star format filled with the service name.
                    String likeActionTypeMessage = null;
                    if (service.likeActionType != null) {
                        if (service.likeActionType.equals("favorite")) {
                            likeActionTypeMessage = activity.getString(R.string.login_alert_favorite_item_msg_format);
                        } else if (service.likeActionType.equals("star")) {
                            likeActionTypeMessage = activity.getString(R.string.login_alert_star_item_msg_format);
                        } else if (service.likeActionType.equals("plusOne")) {
                            likeActionTypeMessage = activity.getString(R.string.login_alert_plusone_item_msg_format);
                        }
                    }

                    if (likeActionTypeMessage == null) {
                        likeActionTypeMessage = activity.getString(R.string.login_alert_like_item_msg_format);
                    }
                    alert.message = format(likeActionTypeMessage, service.getName());
                    alert.setNeutralText(R.string.cancel_button);
                    alert.setPositiveText(R.string.ok_button);
                    // The dialog's answers go to a listener given the item, service, activity,
                    // section and impression values; no like request is made on this branch.
                    alert.listener = new SocialHelper$1(item, service, activity, section, adNativeImpressionValues);
                    alert.show(activity.getSupportFragmentManager(), "login");
                }
            } else {
                // Logged in to the service: the like may still pause once for the Open Graph
                // question before it is sent.
                maybePromptFacebookShare(service, item, like, activity, section, adNativeImpressionValues);
            }
        }
    }

    /**
     * Decides whether the Open Graph question comes before the like; when it does not apply the
     * like is sent straight away through performLike.
     */
    static void maybePromptFacebookShare(final ConfigService service, final FeedItem item, final boolean like, final FlipboardActivity activity, final Section section, final AdNativeImpressionValues adNativeImpressionValues) {
        final User user = flipboardManager.currentUser;
        final Account account = user.getAccountByService("facebook");
        final SharedPreferences facebookSettings = Settings.getPrefsFor(Facebook.class);
        // Ask once about Open Graph sharing for Flipboard items in a public magazine when a Facebook account is connected.
        boolean askOGShareDialog = !facebookSettings.contains("implicit_share_facebook")
                && item.service.equals("flipboard") && !user.isFlipboardAccountMissing()
                && account != null && section.meta.magazineVisibility == Section.MagazineVisibility.publicMagazine;

        // The conditions short-circuit left to right, so section.meta is read only after the
        // earlier checks pass; item.service must be non-null because equals is called on it. The
        // question can appear only while the Facebook preferences hold no
        // "implicit_share_facebook" key.
        if (askOGShareDialog) {
            SimpleDialogFragment askOGShareDialogFrag = new SimpleDialogFragment();

            askOGShareDialogFrag.setTitle(R.string.facebook_open_graph_alert_title);
            askOGShareDialogFrag.setMessage(R.string.facebook_open_graph_alert_message);
            askOGShareDialogFrag.setPositiveText(R.string.yes_button);
            askOGShareDialogFrag.setNeutralText(R.string.no_button);
            // The listener receives the preferences and every like argument; on this branch no
            // like is sent from here.
            askOGShareDialogFrag.listener = new SocialHelper$12(facebookSettings, service, item, like, activity, section, adNativeImpressionValues);
            askOGShareDialogFrag.show(activity.getSupportFragmentManager(), "implicit_share_facebook");
        } else {
            // No question needed: the like or unlike goes out at once.
            performLike(service, item, like, activity, section, adNativeImpressionValues);
        }
    }

    /**
     * Shows a success toast only for a like and only when the service supplies a past-tense title;
     * the toast is posted to the main thread. An unlike never toasts here.
     */
    static void performLike(ConfigService service, FeedItem item, boolean like, FlipboardActivity activity, Section section, AdNativeImpressionValues adNativeImpressionValues) {
        String toastSuccessMsg = service.pastTenseLikeAlertTitle();
        if (like && toastSuccessMsg != null) {
            flipboardManager.runOnMainThread(new SocialHelper$23(activity, toastSuccessMsg));
        }
        // The callback gets the like flag, activity and service; likeUnlike receives it inside a
        // WeakReference, so within this method only the local variable holds it strongly.
        LikeResultCallback listener = new LikeResultCallback(like, activity, service);
        item.likeUnlike(activity, like, section, new WeakReference<>(listener), adNativeImpressionValues);
    }

    /**
     * Writes the bitmap as JPEG to share_images/cover.jpg in the app's internal files directory,
     * overwriting the previous image, and returns a content Uri from FileProvider. It returns null
     * when the bitmap or the files directory is null.
     */
    public static Uri saveShareImage(final FlipboardActivity activity, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        File sdcard = activity.getFilesDir();
        if (sdcard != null) {
            File shareDir = new File(sdcard, "share_images");
            File file = new File(shareDir + "/cover.jpg"); //$NON-NLS-1$
            // Creates share_images on first use; the result of mkdirs is not checked.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // Images wider than 600 px are scaled to 600 wide with integer math keeping the aspect
            // ratio: 1200×800 becomes 600×(600*800/1200) = 600×400. Only the scaled copy is
            // recycled; the passed bitmap stays with the caller.
            if (bitmap.getWidth() > 600) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 600, 600 * bitmap.getHeight() / bitmap.getWidth(), true);
                FlipboardUtil.saveBitmapAsJpeg(scaledBitmap, file);
                scaledBitmap.recycle();
            } else {
                FlipboardUtil.saveBitmapAsJpeg(bitmap, file);
            }

            // The authority comes from a string resource and must match a FileProvider whose paths
            // cover this directory, otherwise getUriForFile throws IllegalArgumentException.
            return FileProvider.getUriForFile(activity, activity.getResources().getString(R.string.share_file_provider_authorities), file);
        }

        return null;
    }

    /**
     * Captures the current flip page as an image and passes it to sendContributorInvite.
     */
    public static void shareWithScreenshot(FlipboardActivity activity, String magazineName, String magazineRemoteId, String rssUrl, String journalEntryRef) {
        PageBitmap pageBitmap = activity.getFlipTransition();
        Uri imageUri = null;
        if (pageBitmap != null) {
            Bitmap bitmap;
            // Pages wider than 600 px are scaled down by matrix before conversion: a 1500 px page
            // gets scale 0.4 and yields a 600 px bitmap. Narrower pages are converted unscaled.
            if (pageBitmap.width > 600) {
                Matrix scaleMatrix = new Matrix();
                float scale = 600f / pageBitmap.width;
                scaleMatrix.setScale(scale, scale);
                bitmap = pageBitmap.toBitmap(scaleMatrix);
            } else {
                bitmap = pageBitmap.toBitmap(null);
            }
            // The screenshot goes back to the pool only after the image file is written; with no
            // page bitmap imageUri stays null and the invite is sent without an attachment.
            imageUri = saveShareImage(activity, bitmap);
            ScreenshotPool.recycleScreenshot(pageBitmap);
        }

        sendContributorInvite(activity, magazineName, magazineRemoteId, rssUrl, journalEntryRef, imageUri);
    }

    /**
     * Subject format takes the magazine name and remote id; the body format takes name, id, then
     * rssUrl twice and journalEntryRef twice, so each value fills two placeholders.
     */
    public static void sendContributorInvite(FlipboardActivity activity, String magazineName, String magazineRemoteId, String rssUrl, String journalEntryRef, Uri imageUri) {
        String subject = format(activity.getString(R.string.email_invite_to_contrubute_subject_format), magazineName, magazineRemoteId);
        String body = format(activity.getString(R.string.email_invite_to_contrubute_body_format),
                magazineName, magazineRemoteId,
                rssUrl, rssUrl, journalEntryRef, journalEntryRef);
        String footer = format(activity.getString(R.string.email_body_footer_format), "http://flpbd.it/now");
        // The body is HTML: three <BR/> separate it from the footer, and sendEmail converts it
        // with Html.fromHtml.
        body = format("%s<BR/><BR/><BR/>%s", body, footer);

        sendEmail(activity, subject, body, imageUri);
    }

    /**
     * Opens a chooser for an email send intent; any null subject, image or body is left out of the
     * extras.
     */
    public static void sendEmail(FlipboardActivity activity, String subject, String body, Uri imageUri) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // With FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET, the chosen app's activity is cleared from this
        // task when the task is reset from the launcher.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // The message/rfc822 MIME type limits the chooser to apps that handle email messages.
        emailIntent.setType("message/rfc822");

        if (subject != null) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (imageUri != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }
        if (body != null) {
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        }

        activity.startActivity(Intent.createChooser(emailIntent, activity.getResources().getString(R.string.invite_contributors_button)));
    }

    /**
     * Records a tap_share event, then shows a bottom sheet listing apps that accept plain-text
     * shares, mixed with compose entries for logged-in services. The content background turns
     * light while the sheet is visible.
     */
    public static void shareToApps(final FlipboardActivity activity, FeedItem target, Section section, String section_cover_tray, IntentPickerSheetView.OnIntentPickedListener callback) {
        // The sheet attaches to the activity's bottom sheet, so calls with no activity or after
        // the activity stopped being resumed do nothing.
        if (activity == null || !activity.resumed) {
            return;
        }
        if (target != null) {
            // Category is section for section items and item otherwise; nav_from is taken from the
            // section_cover_tray argument.
            UsageEvent event = ActionQueue.createItemEvent(target.isSection() ? UsageEvent.EventCategory.section : UsageEvent.EventCategory.item, UsageEvent.EventAction.tap_share, section, target, null);
            event.set(UsageEvent.CommonEventData.nav_from, section_cover_tray);
            event.submit();
            final List<ConfigService> loggedInServices = flipboardManager.getLoggedInServices();
            final ArrayList<IntentPickerSheetView.ActivityInfo> targets = new ArrayList<IntentPickerSheetView.ActivityInfo>(
                    FlipboardManager.isChinaBuild ? loggedInServices.size() + 2 : loggedInServices.size());
            final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            // The same intent drives the sheet, its listener and queryIntentActivities below, so
            // the installed apps checked match the apps the sheet lists.
            IntentPickerSheetView shareSheet = new IntentPickerSheetView(activity, intent,
                    new ShareTargetListener(activity, section, target, section_cover_tray, intent, callback));

            shareSheet.setFilter(new ShareTargetFilter());

            PackageManager pm = activity.getPackageManager();
            List<ResolveInfo> shareIntentTargets = pm.queryIntentActivities(intent, 0);

            // For each logged-in service, a compose entry is added unless one of the service's own
            // share apps already appears among the share targets, and only with an account and
            // canCompose. A service whose configured package is installed gets no compose entry,
            // since its app is in the sheet.
            for (ConfigService context : loggedInServices) {
                if (!hasShareAppInstalled(context, shareIntentTargets)) {
                    final Account account = flipboardManager.currentUser.getAccountByService(context.id);
                    if (account != null && context.canCompose) {
                        ConfigService configService = flipboardManager.getConfigService(account.getService());
                        IntentPickerSheetView.ActivityInfo item = new IntentPickerSheetView.ActivityInfo(
                                new ServiceIconDrawable(configService.getIcon()),
                                configService.displayName(),
                                activity, ComposeActivity.class);
                        // Tagging with the account marks a compose target; timesUsedKey then keys
                        // its usage on the account's user id.
                        item.tag = account;

                        targets.add(item);
                    }

                }

            }
            shareSheet.setMixins(targets);
            shareSheet.setSortMethod(shareOrder);
            shareSheet.setLayoutParams(new FrameLayout.LayoutParams(
                    FlipboardApplication.instance.isTabletLayout ? FrameLayout.LayoutParams.WRAP_CONTENT : FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));

            // The sheet first peeks at half the bottom sheet's current height.
            activity.bottomSheet.setPeekSheetTranslation(activity.bottomSheet.getHeight() / 2);
            activity.bottomSheet.showWithSheetView(shareSheet);

            // The original background is kept and handed to SheetHiddenListener, while the content
            // container shows the light background colour.
            Drawable origin = activity.getContentContainer().getBackground();

            Drawable currentDrawable = new ColorDrawable(
                    activity.getResources().getColor(R.color.background_light));
            activity.getContentContainer().setBackgroundDrawable(currentDrawable);

            activity.bottomSheet.addOnSheetStateChangeListener(new SheetHiddenListener(activity, origin));
        } else {
            // A null target is recorded through the crash reporter instead of thrown, and no sheet
            // is shown.
            ExceptionHandler.saveException(new IllegalArgumentException("Caught: item is null when trying to share using intent"), new HockeyCrashListener());
        }

    }

    /**
     * False when the service configures no package names; otherwise true at the first resolved
     * activity whose package is in the service's list.
     */
    private static boolean hasShareAppInstalled(ConfigService configService, List<ResolveInfo> intentTargetList) {
        List<String> packageNameList = configService.androidShareAppPackageName;
        if (packageNameList == null || packageNameList.size() == 0) {
            return false;
        }

        for (ResolveInfo resolveInfo : intentTargetList) {
            String packageName = resolveInfo.activityInfo.packageName;
            if (packageName != null && packageNameList.contains(packageName)) {
                log.info("User has app with package name %s", packageName);
                return true;
            }
        }
        return false;
    }

    /**
     * An account-tagged item with user id 42 gives "times_used_compose_42"; any other item gives
     * "times_used_" plus the fully qualified class name of its activity, so componentName must be
     * set on that branch.
     */
    static String timesUsedKey(final IntentPickerSheetView.ActivityInfo item) {
        return item.tag instanceof Account ? "times_used_compose_" + ((Account) item.tag).userService.userid : "times_used_" + item.componentName.getClassName();
    }

    /**
     * Prepares the reference bundle, wraps a post's link in the share page address, records a
     * share event and then calls callback.onShared.
     */
    public static void shareToWechat(ShareCallback callback, Section section, FeedItem item, String fromPage) {
        String coverImageUrl = null;
        // Section items take the trimmed smallest URL of the section cover image; other items take
        // the best URL near 72×72, falling back to the primary item. It stays null when nothing is
        // found.
        if (item.isSection()) {
            final FeedItem sectionCoverItem = section.sectionCoverItem;
            if (sectionCoverItem != null && sectionCoverItem.getCoverImage() != null) {
                coverImageUrl = section.sectionCoverItem.getCoverImage().getSmallestUrl().trim();
            }
        } else {
            String image = item.getBestUrl(72, 72);
            if (image == null) {
                image = item.getPrimaryItem().getBestUrl(72, 72);
            }
            coverImageUrl = image;
        }
        Bundle bundle = createReferenceBundle(item, section, fromPage);
        // detect if we can share a web link
        if (item.isPost() && bundle.containsKey("flipboard.extra.reference.link")) {
            String referenceLink = bundle.getString("flipboard.extra.reference.link");
            // The original link is URL-encoded so it can sit as a single query value inside the
            // wrapping address.
            referenceLink = Strings.urlEncode(referenceLink);
            String deviceType = FlipboardApplication.instance.isTabletLayout ? "apad" : "aphone";
            String udid = FlipboardManager.instance.udid;
            String userid = FlipboardManager.instance.currentUser.userId;
            String sectionId = item.sectionID;
            String itemId = item.id;

            // build the share page link that wraps the original url
            referenceLink = String.format("https://m.flipboard.cn/share?url=%s&social=%s&deviceType=%s",
                    referenceLink, "wechat", deviceType);
            // Each optional parameter is appended only when non-empty: udid "abc", empty userid,
            // section "s1" and item "i9" add "&udid=abc&section_id=s1&item_id=i9".
            if (!TextUtils.isEmpty(udid)) {
                referenceLink += String.format("&udid=%s", udid);
            }
            if (!TextUtils.isEmpty(userid)) {
                referenceLink += String.format("&userid=%s", userid);
            }
            if (!TextUtils.isEmpty(sectionId)) {
                referenceLink += String.format("&section_id=%s", sectionId);
            }
            if (!TextUtils.isEmpty(itemId)) {
                referenceLink += String.format("&item_id=%s", itemId);
            }

            // Replaces the link in the bundle; only posts whose bundle has a reference link are
            // wrapped.
            bundle.putString("flipboard.extra.reference.link", referenceLink);
        }
        UsageEvent.EventCategory category = item.isSection() ? UsageEvent.EventCategory.section : UsageEvent.EventCategory.item;
        // The event is labelled "wechat" and submitted before the callback runs.
        ActionQueue.createItemEvent(category, UsageEvent.EventAction.share, section, item, "wechat").submit();
        callback.onShared();
    }

    /**
     * Starts ComposeActivity with only five reference keys copied from the bundle; type, partner
     * id, excerpt, current item and nav_from are not forwarded. With "enable_flip_no_attrib" on,
     * the reference extra is null.
     */
    public static void openCompose(FeedItem feedItem, FlipboardActivity flipboardActivity, Section section, String fromPage) {
        Bundle bundle = createReferenceBundle(feedItem, section, fromPage);
        Intent composeIntent = new Intent(flipboardActivity, ComposeActivity.class);
        composeIntent.putExtra("flipboard.extra.reference", bundle.getString("flipboard.extra.reference"));
        composeIntent.putExtra("flipboard.extra.reference.author", bundle.getString("flipboard.extra.reference.author"));
        composeIntent.putExtra("flipboard.extra.reference.link", bundle.getString("flipboard.extra.reference.link"));
        composeIntent.putExtra("flipboard.extra.reference.service", bundle.getString("flipboard.extra.reference.service"));
        composeIntent.putExtra("flipboard.extra.reference.title", bundle.getString("flipboard.extra.reference.title"));
        if (section != null) {
            // Set from the section directly, the same value createReferenceBundle stores under
            // this key.
            composeIntent.putExtra("extra_section_id", section.tocSection.remoteid);
        }
        flipboardActivity.startActivity(composeIntent);
    }

    /**
     * Collects what compose and share need about an item: reference id, type, partner id, section
     * and item ids, title, author, excerpt, link, service and nav_from. Which title, author and
     * excerpt are used depends on whether the item is a section, a status or anything else.
     */
    private static Bundle createReferenceBundle(final FeedItem feedItem, final Section section, String fromPage) {
        Bundle bundle = new Bundle();
        // The reference id is left out when the "enable_flip_no_attrib" preference is on; it
        // defaults to off.
        if (!FlipboardManager.instance.preferences.getBoolean("enable_flip_no_attrib", false)) {
            bundle.putString("flipboard.extra.reference", feedItem.id);
        }

        bundle.putString("flipboard.extra.reference.type", feedItem.type);
        bundle.putString("flipboard.extra.reference.item.partner.id", feedItem.getPartnerID());

        if (section != null) {
            bundle.putString("extra_section_id", section.tocSection.remoteid);
        }
        bundle.putString("extra_current_item", feedItem.getIdString());
        // For section items the section must be non-null, since its title and cover item are read
        // without a check.
        if (feedItem.isSection()) {
            if (section.getTitle() != null) {
                bundle.putString("flipboard.extra.reference.title", section.getTitle());
            }
            final FeedItem sectionCoverItem = section.sectionCoverItem;
            if (sectionCoverItem != null && sectionCoverItem.getAuthorDisplayName() != null) {
                // The byline comes from the toc_magazine_byline format filled with the cover
                // item's author name.
                String author = format(FlipboardApplication.instance.getResources().getString(R.string.toc_magazine_byline), sectionCoverItem.authorDisplayName);
                String excerpt = "";
                if (author != null) {
                    bundle.putString("flipboard.extra.reference.author", author);
                }
                // The last metric of type "readers" wins: byline A, value "12" and displayName
                // "readers" give A, a blank line (two CRLF pairs), then "12 readers". With no such
                // metric the excerpt stays "" and is still stored.
                if (sectionCoverItem.commentary != null && sectionCoverItem.commentary.profileMetrics != null) {
                    List<Metric> metrics = sectionCoverItem.commentary.profileMetrics;
                    int metricsSize = metrics.size();
                    for (int i = 0; i < metricsSize; i++) {
                        Metric metric = metrics.get(i);
                        String name = metric.displayName;
                        String value = metric.value;
                        if (metric.type != null && metric.type.equals("readers")) {
                            excerpt = author + "\r\n\r\n" + value + " " + name;
                        }
                    }
                }

                bundle.putString("flipboard.extra.reference.excerpt", excerpt);
            }
        } else if (feedItem.isStatus()) {
            // Status items take the title from the primary item's plain text and the author from
            // its username.
            FeedItem statusItem = feedItem.getPrimaryItem();
            if (statusItem.text != null) {
                bundle.putString("flipboard.extra.reference.title", statusItem.getPlainText());
            }
            if (statusItem.authorUsername != null) {
                bundle.putString("flipboard.extra.reference.author", statusItem.authorUsername);
            }
        } else {
            // Other items use their own title and stripped excerpt when present; the excerpt is
            // computed twice.
            if (feedItem.title != null) {
                bundle.putString("flipboard.extra.reference.title", feedItem.title);
            }
            if (feedItem.getStrippedExcerptText() != null) {
                bundle.putString("flipboard.extra.reference.excerpt", feedItem.getStrippedExcerptText());
            }
        }
        // The link is always put, even when null; the service only when it is non-null.
        bundle.putString("flipboard.extra.reference.link", feedItem.getSourceURL());
        if (feedItem.service != null) {
            bundle.putString("flipboard.extra.reference.service", feedItem.service);
        }
        bundle.putString("extra_nav_from", fromPage);
        return bundle;
    }

    /**
     * Starts the comments screen; overridePendingTransition(0, 0) right after startActivity
     * suppresses the opening animation.
     */
    public static void openComments(FeedItem feedItem, Section section, FlipboardActivity activity, String fromPage) {
        Intent commentsIntent = CommentsActivity.createIntent(activity, section, feedItem, fromPage);
        activity.startActivity(commentsIntent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Opens a section for the item: built from the item itself when its primary item has no detail
     * section link, otherwise from that link. Either way the section is registered as a temporary
     * section of the current user before its intent is created and started.
     */
    public static void openSectionForItem(FeedItem feedItem, FlipboardActivity context, String fromPage) {
        FeedItem coverItem = feedItem.getPrimaryItem();

        Intent intent;
        if (coverItem.getDetailSectionLink() == null) {
            // no detail section link, build the section from the item
            if (coverItem.isStatus()) {
                // For a status cover, each child in feedItem.items that has no referrers gets a
                // one-element immutable list holding the cover item; existing referrers are left.
                // feedItem.items must be non-null on this branch.
                for (FeedItem statusItem : feedItem.items) {
                    if (statusItem.referredByItems == null) {
                        statusItem.referredByItems = Collections.singletonList(coverItem);
                    }
                }
            }
            Section section = new Section(feedItem, coverItem);
            FlipboardManager.instance.currentUser.addTempSection(section);
            intent = section.createIntent(context, fromPage);
        } else {
            // build the section from its detail section link
            Section section = new Section(coverItem.getDetailSectionLink());
            FlipboardManager.instance.currentUser.addTempSection(section);
            intent = section.createIntent(context, fromPage);
        }
        context.startActivity(intent);

    }

    /**
     * The section is added as temporary only when no section with the same remote id is found; the
     * intent is always built from the passed section, not from the one found.
     */
    public static void openSectionInContext(Section section, Context context, String fromPage) {
        Section cachedSection = flipboardManager.currentUser.findSection(section.tocSection.remoteid);
        if (cachedSection == null) {
            flipboardManager.currentUser.addTempSection(section);
        }
        context.startActivity(section.createIntent(context, fromPage));
    }

    /**
     * With the bottom sheet enabled this goes to flipItem on the whole content view; otherwise
     * ShareActivity receives the primary item's source URL and a fixed "detail" origin.
     */
    public static void share(FlipboardActivity activity, Section section, FeedItem item, String fromPage) {
        if (activity.bottomSheetEnabled) {
            flipItem(activity, activity.getContentView(), section, item, fromPage);
        } else {
            Intent shareIntent = new Intent(activity, ShareActivity.class);
            String shareUrl = item.getPrimaryItem().getSourceURL();
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
            shareIntent.putExtra("flipboard.extra.navigating.from", "detail");
            activity.startActivity(shareIntent);
        }
    }

    /**
     * True exactly when FlipboardManager.isMagazineDisabled() is false; flipItem uses it as its
     * first gate.
     */
    public static boolean isOffline() {
        return !FlipboardManager.isMagazineDisabled();
    }

    /**
     * Opens the flip sheet for an item. When an item view is given, it computes how to move and
     * scale the view toward the sheet area, hides its siblings and passes all of that to a slide
     * listener. Refused flips show a failure toast.
     */
    public static void flipItem(final FlipboardActivity activity, View itemView, Section section, FeedItem item, String navFrom) {
        // The hint action is recorded on every call, even when the flip is refused.
        HintStateStore.getInstance().recordHintAction("hint_item_flips");
        // Flips need isOffline() to be true and a non-null source URL; otherwise the generic flip
        // error is shown.
        if (isOffline() && item.getSourceURL() != null) {
            ActionQueue.createMagazineEvent(navFrom).submit();
            FlipItemSheet sheet = new FlipItemSheet(activity, section, item, navFrom, new SheetDismissListener(activity));
            sheet.clickListener = new SocialHelper$2(activity);

            Drawable headerView = null;

            // The item view gets the light background; its original background is kept as
            // headerView and handed to SheetRestoreListener, and stays null when there is no view.
            if (itemView != null) {
                headerView = itemView.getBackground();
                Drawable currentDrawable = new ColorDrawable(activity.getResources().getColor(R.color.background_light));
                itemView.setBackgroundDrawable(currentDrawable);
            }

            activity.bottomSheet.addOnSheetDismissedListener(new SheetRestoreListener(activity, itemView, headerView));

            if (itemView != null) {
                float itemMargin = activity.getResources().getDimension(R.dimen.container_margin);

                // The sheet area is two-thirds of the container height and its full width, minus
                // the margin on each side. The int product and division come first: height 1920
                // and margin 16 give 1280 - 32 = 1248, and width 1080 gives 1048.
                float bottomSheetHeight = activity.getContentContainer().getHeight() * 2 / 3 - itemMargin * 2;
                float bottomSheetWidth = activity.getContentContainer().getWidth() - itemMargin * 2;

                float bottomHalfWidth = bottomSheetWidth / 2;

                float bottomHalfHeight = bottomSheetHeight / 2;

                float imageWidth = itemView.getWidth();
                float imageHeight = itemView.getHeight();

                // The dimension that overflows most decides, and the view is only ever shrunk. For
                // 900×600, 900/1048 ≈ 0.86 beats 600/1248 ≈ 0.48, so width decides, and since 900
                // < 1048 the scale is 1. For 2000×500, width decides and the scale is 1048/2000 =
                // 0.524.
                float scale = imageWidth / bottomSheetWidth > imageHeight / bottomSheetHeight ?
                        (imageWidth < bottomSheetWidth ? 1 : bottomSheetWidth / imageWidth) :
                        (imageHeight < bottomSheetHeight ? 1 : bottomSheetHeight / imageHeight);

                final int endColor;
                int primaryColor = 0;

                int[] location = DisplayUtil.getRelativeLocation(itemView, activity.getContentContainer(), null);
                // The item's centre in container coordinates, from its offset relative to the
                // content container.
                float left = location[0] + itemView.getWidth() / 2f;
                final float top = location[1] + itemView.getHeight() / 2f;

                // Offset from the item's centre to the centre of the sheet area: margin 16 plus
                // half width 524 is 540, so a centre at x = 200 gives deltaX = 340.
                float deltaX = itemMargin + bottomHalfWidth - left;
                float deltaY = itemMargin + bottomHalfHeight - top;

                // The end colour is the first dominant image colour blended with
                // translucent_black_30; with no image or no dominant colours it is black.
                if (item.hasImage()) {
                    int[] dominantColors = item.getImage().getDominantColors();
                    if (dominantColors.length > 0) {
                        primaryColor = dominantColors[0];
                        endColor = DisplayUtil.blendColors(activity.getResources().getColor(R.color.translucent_black_30), primaryColor);
                    } else {
                        endColor = activity.getResources().getColor(R.color.black);
                    }
                } else {
                    endColor = activity.getResources().getColor(R.color.black);
                }
                List<View> hiddenSiblings;
                // Siblings are hidden unless the item view is the container itself; the same list
                // goes to SheetCloseListener and SheetSlideListener.
                if (activity.getContentContainer() != itemView) {
                    hiddenSiblings = DisplayUtil.getSiblingViews(itemView, activity.getContentContainer());
                    DisplayUtil.setSiblingsVisibility(itemView, activity.getContentContainer(), false);
                } else {
                    hiddenSiblings = new ArrayList<View>();
                }

                final ArgbEvaluator evaluator = new ArgbEvaluator();

                // A config setting decides whether the hidden siblings are moved to hardware
                // layers.
                if (FlipboardManager.instance.getConfigSetting().UseLayersToHideViewsInFlipUi) {
                    for (View v : hiddenSiblings) {
                        v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }
                }

                activity.bottomSheet.setPeekSheetTranslation(0);

                activity.bottomSheet.addOnSheetDismissedListener(new SheetCloseListener(activity, itemView, hiddenSiblings));

                // The slide listener receives the offsets, scale, hidden siblings, colour
                // evaluator and end colour.
                activity.bottomSheet.showWithSheetView(sheet.view, new SheetSlideListener(itemView, deltaX, deltaY, scale, hiddenSiblings, evaluator, endColor));

            } else {
                // With no item view, the sheet is shown at full translation without a slide
                // listener.
                activity.bottomSheet.setPeekSheetTranslation(0);
                activity.bottomSheet.showWithSheetView(sheet.view);
            }
        } else {
            activity.getToast().showWithIcon(R.drawable.progress_fail, activity.getString(R.string.flip_error_generic));
        }

    }

    /**
     * Asks the user to create an account; the answer goes to LoginDialogListener with the activity
     * and fromPage.
     */
    public static void createAccountPrompt(final FlipboardActivity flipboardActivity, String fromPage) {
        final SimpleDialogFragment dialog = new SimpleDialogFragment();
        dialog.setTitle(R.string.fl_account_create_button_title);
        dialog.setMessage(R.string.edu_create_an_account_body);
        dialog.setNeutralText(R.string.cancel_button);
        dialog.setPositiveText(R.string.fl_account_create_button_title);
        dialog.listener = new LoginDialogListener(flipboardActivity, fromPage);
        dialog.show(flipboardActivity.getSupportFragmentManager(), "login");
    }

    /**
     * Confirms flagging an item; FlagInappropriateListener receives the item, section and the
     * caller's action for after flagging.
     */
    public static void confirmFlagInappropriate(final FlipboardActivity activity, final Section section, final FeedItem item,
                                                final View.OnClickListener onFlaggedAction) {
        final SimpleDialogFragment dialog = new SimpleDialogFragment();
        dialog.setTitle(R.string.flag_inappropriate_confirm_title);
        dialog.setMessage(R.string.flag_inappropriate_confirm_message);
        dialog.setNeutralText(R.string.cancel_button);
        dialog.setPositiveText(R.string.flag_inappropriate);
        dialog.listener = new FlagInappropriateListener(item, section, onFlaggedAction);
        dialog.show(activity.getSupportFragmentManager(), "flag");
    }

    /**
     * Opens the item's link: the first entry of urls when that list is non-empty, otherwise
     * sourceURL. It opens in the in-app detail screen when the user's account for the item's
     * content service carries cookies, and in an external viewer otherwise.
     */
    public static void openSourceUrl(FlipboardActivity activity, FeedItem feedItem) {
        // Returns when sourceURL is null, even when urls has entries.
        if (feedItem == null || feedItem.sourceURL == null) {
            return;
        }

        String sourceURL;
        if (feedItem.urls != null && !feedItem.urls.isEmpty()) {
            sourceURL = feedItem.urls.get(0);
        } else {
            sourceURL = feedItem.sourceURL;
        }

        if (feedItem.contentService != null) {
            Account account = flipboardManager.currentUser.getAccountByService(feedItem.contentService);
            if (account != null && account.userService.cookies != null) {
                FlipboardUtil.openDetailActivity(activity, sourceURL, feedItem.sectionID);
                return;
            }
        }

        Uri linkUrl = Uri.parse(sourceURL);
        Intent intent = new Intent(Intent.ACTION_VIEW, linkUrl);
        // The browser application id extra lets the browser reuse one window for links from the
        // same id.
        intent.putExtra("com.android.browser.application_id", "flipboard");
        activity.startActivity(intent);
    }

    /**
     * Saves the item for later when the user is logged in to a service; otherwise
     * ReadLaterDialogListener handles the login prompt's answer. activity.feedItem is cleared on
     * both paths.
     */
    public static void readLater(FlipboardActivity activity, FeedItem feedItem) {
        activity.feedItem = null;
        if (flipboardManager.currentUser.getLoggedInServiceId() != null) {
            saveToFlap(feedItem, activity);
        } else {
            final SimpleDialogFragment alert = new SimpleDialogFragment();
            alert.setTitle(R.string.login_alert_title);
            alert.setMessage(R.string.login_alert_read_later_msg_format);
            alert.setNeutralText(R.string.cancel_button);
            alert.setPositiveText(R.string.login_button);
            alert.listener = new ReadLaterDialogListener(activity, feedItem);
            alert.show(activity.getSupportFragmentManager(), "read_later");
        }
    }

    /**
     * Makes newSectionCover the section's cover: it asks SectionUpdater to add the item, updates
     * the cover item in place, saves the section and notifies observers that a new TOC item and a
     * finished update are ready.
     */
    public static void refreshSectionCover(FlipboardActivity activity, FeedItem newSectionCover, Section section) {
        // The add request carries CoverPromoteCallback; the local update below runs straight away
        // without waiting for it.
        SectionUpdater.addItemToMagazine(section, newSectionCover, new CoverPromoteCallback());

        FeedItem coverItem = section.sectionCoverItem;
        if (coverItem != null) {
            // The cover item is changed in place: main item and cover image come from the new
            // item, its type becomes "sectionCover" if it is not a section cover already, and a
            // missing cover image falls back to the item's own image.
            coverItem.mainItem = newSectionCover;
            coverItem.coverImage = newSectionCover.coverImage;
            if (!coverItem.isSectionCover()) {
                coverItem.type = "sectionCover";
            }
            if (coverItem.coverImage == null) {
                coverItem.coverImage = coverItem.getImage();
            }
            // Reassigning the same object only when valid; the changes above are already visible
            // through it either way.
            if (FeedItemHelper.isValidItem(coverItem)) {
                section.sectionCoverItem = coverItem;
            }
        }
        // The section is touched and saved before observers are told about the change.
        section.touch(true);
        section.save();

        // pickTocItem(null), then NEW_TOC_ITEM, then END_UPDATE carrying changes and refresh as
        // true, EOF from isFromItem and the strategy from section.info.
        section.pickTocItem(null);
        section.notifyObservers(Section.Message.NEW_TOC_ITEM, null);
        FLObject endData = new FLObject();
        endData.put("changes", true);
        endData.put("refresh", true);
        endData.put("EOF", section.isFromItem());
        endData.put("strategy", section.info);
        section.notifyObservers(Section.Message.END_UPDATE, endData);

        // Only a FeedActivity gets the extra runnable, posted to the main thread with the new
        // cover.
        if (activity instanceof FeedActivity) {
            flipboardManager.runOnMainThread(new SocialHelper$10(activity, newSectionCover));
        }
    }

    /**
     * Removes the item from the magazine section; the completion listener receives the item and
     * the parent activity.
     */
    public static void viewItemInSection(FlipboardActivity parent, FeedItem feedItem, Section section) {
        SectionUpdater.removeItemFromMagazine(section, feedItem, new SocialHelper$11(feedItem, parent));
    }

    /**
     * Starts ComposeActivity for a result with request code 2, copying the whole reference bundle;
     * the account's service is stored under both the selected-account and post-service keys.
     */
    public static void composeWithAccount(final Account account, final FlipboardActivity activity, final FeedItem feedItem, final Section section, String fromPage) {
        Bundle bundle = createReferenceBundle(feedItem, section, fromPage);
        Intent composeIntent = new Intent(activity, ComposeActivity.class);
        if (account != null) {
            composeIntent.putExtra("flipboard.extra.selectedAccount", account.getService());
        }
        composeIntent.putExtras(bundle);
        if (account != null) {
            composeIntent.putExtra("flipboard.extra.post.service.id", account.getService());
        }
        if (section != null) {
            composeIntent.putExtra("extra_section_id", section.tocSection.remoteid);
        }
        activity.startActivityForResult(composeIntent, 2);
    }

    /**
     * Checks the network, then whether the user has an account for the primary item's service:
     * without one a login prompt is shown, with one the share options follow. Nothing happens when
     * the activity is null or not resumed.
     */
    public static void shareWithLogin(final FlipboardActivity activity, final Section section, FeedItem item, final String fromPage) {
        if (!NetworkManager.instance.isOnline()) {
            ProgressToast.showFailure(activity, activity.getResources().getString(R.string.network_not_available));
        } else if (activity != null && activity.resumed) {
            // The primary item is used both for the service lookup and as the share target passed
            // on.
            FeedItem target = item.getPrimaryItem();
            final ConfigService service = flipboardManager.getConfigService(target.service);
            Account account = flipboardManager.currentUser.getAccountByService(service.id);
            if (account == null) {
                final SimpleDialogFragment alert = new SimpleDialogFragment();
                alert.setTitle(R.string.login_alert_title);
                alert.message = format(activity.getString(R.string.login_alert_share_item_msg_format), service.getName());
                alert.setNeutralText(R.string.cancel_button);
                alert.setPositiveText(R.string.ok_button);
                alert.listener = new SocialHelper$13(activity, service, section, target, fromPage);
                alert.show(activity.getSupportFragmentManager(), "login");
            } else {
                showShareOptions(activity, section, target, fromPage);
            }
        }
    }

    /**
     * Collects up to two share actions from the service's primary and secondary button titles.
     */
    public static void showShareOptions(FlipboardActivity activity, Section section, FeedItem target, String fromPage) {
        ConfigService service = flipboardManager.getConfigService(target.service);
        final List<CharSequence> choices = new ArrayList<CharSequence>();
        List<DialogInterface.OnClickListener> onClicks = new ArrayList<DialogInterface.OnClickListener>();
        SocialHelper$14 options = new SocialHelper$14(target, section, fromPage, service, activity);
        String primaryTitle = service.primaryShareButtonTitle();
        if (primaryTitle != null) {
            choices.add(primaryTitle);
            onClicks.add(new SocialHelper$15(section, target, options));
        }

        String secondaryTitle = service.secondaryShareButtonTitle();
        if (secondaryTitle != null) {
            choices.add(secondaryTitle);
            onClicks.add(new SocialHelper$16(target, activity, section, fromPage));
        }

        // choices and onClicks grow together: one action runs at once with a null dialog and index
        // 0, two show a choice dialog, and none does nothing.
        if (onClicks.size() == 1) {
            // If there's only one option, just do it
            onClicks.get(0).onClick(null, 0);
        } else if (choices.size() > 1) {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.items = choices.toArray(new CharSequence[choices.size()]);
            fragment.listener = new SocialHelper$17(onClicks);
            fragment.show(activity.getSupportFragmentManager(), "choose");
        }
    }

    /**
     * Generic login prompt for a service; the answer goes to a listener given the activity,
     * service and likeListener, and the dialog shows only through showIfActive.
     */
    public static void loginForService(final FlipboardActivity activity, final ConfigService service,
                                       LikeListener likeListener) {
        final SimpleDialogFragment alert = new SimpleDialogFragment();
        alert.setTitle(R.string.login_alert_title);
        alert.message = format(activity.getString(R.string.login_alert_generic_action_msg), service.getName());
        alert.setNeutralText(R.string.cancel_button);
        alert.setPositiveText(R.string.ok_button);
        alert.listener = new SocialHelper$18(activity, service, likeListener);
        alert.showIfActive(activity, "login");
    }

    /**
     * Saves the item through FlapSaveTask to the user's logged-in read-later service; it does
     * nothing when the user has none or the item has no source URL.
     */
    public static void saveToFlap(FeedItem feedItem, FlipboardActivity activity) {
        String service = FlipboardManager.instance.currentUser.getLoggedInServiceId();

        if (service == null) {
            // we are not logged in
            return;
        }

        if (feedItem.sourceURL == null) {
            // no url to share
            return;
        }
        // String.valueOf returns the same non-null id; the service's display name becomes the
        // read-later title passed to the callback.
        final ConfigService serviceObj = flipboardManager.getConfigService(String.valueOf(service));
        String readLaterTitle = serviceObj.getName();
        FlapSaveTask task = new FlapSaveTask(flipboardManager.getFlap(), FlipboardManager.instance.currentUser);
        task.startSave(service, feedItem, new SocialHelper$19(feedItem, serviceObj, activity, readLaterTitle, service));
    }

    /**
     * Builds a choice dialog about the author of an item: show their section, hide them, and flag
     * them when allowed.
     */
    public static void showUserOptions(FlipboardActivity activity, Section section, FeedSectionLink feedSectionLink, FeedItem spawnedItem, final PopoverWindow popOver) {

        // The assert runs only with assertions enabled; otherwise a null username passes.
        assert feedSectionLink.username != null;

        // If no item is supplied, build one from the author link
        if (spawnedItem == null) {
            spawnedItem = new FeedItem(feedSectionLink);
        }

        final List<CharSequence> choices = new ArrayList<CharSequence>();
        List<DialogInterface.OnClickListener> onClicks = new ArrayList<DialogInterface.OnClickListener>();

        // Showing the author's section is offered only when the link allows it for the current
        // section's remote id.
        if (feedSectionLink.canShowSection(section.tocSection.remoteid)) {
            choices.add(activity.getResources().getString(R.string.show_section));
            onClicks.add(new SocialHelper$20(popOver, feedSectionLink, activity));
        }

        // In cover stories there are two hide entries, in-section and everywhere, both built by
        // createHideUserListener with the same arguments; elsewhere only one hide entry.
        if (section.isCoverStories()) {
            choices.add(format(activity.getResources().getString(R.string.hide_user_in_section_format), section.getTitle()));
            onClicks.add(createHideUserListener(activity, section, spawnedItem));
        }
        choices.add(format(activity.getResources().getString(section.isCoverStories() ? R.string.hide_user_everywhere : R.string.hide_user)));
        onClicks.add(createHideUserListener(activity, section, spawnedItem));

        // Flagging is offered only for Flipboard items with a known user
        boolean canFlipAgainstUser = spawnedItem.service != null && spawnedItem.service.equalsIgnoreCase("flipboard") &
                spawnedItem.userid != null;

        // ...and not for the current user's own items
        if (canFlipAgainstUser) {
            // The check above uses a non-short-circuit &, but its right side only tests userid, so
            // a null service just yields false; reaching this line means userid is non-null.
            canFlipAgainstUser &= !spawnedItem.userid.equals(FlipboardManager.instance.currentUser.userId);
        }

        if (canFlipAgainstUser) {
            choices.add(format(activity.getResources().getString(R.string.flag_inappropriate)));
            onClicks.add(new SocialHelper$29(activity, spawnedItem, section));
        }

        // show a dialog offering the other options
        SimpleDialogFragment fragment = new SimpleDialogFragment();
        // A hide entry is always added, so the list is never empty, and the dialog is shown even
        // for a single choice.
        fragment.items = choices.toArray(new CharSequence[choices.size()]);
        fragment.listener = new SocialHelper$21(onClicks);
        fragment.show(activity.getSupportFragmentManager(), "choose");
    }

    /**
     * Wraps the hide-user action for the activity, section and item into a dialog click listener.
     */
    private static DialogInterface.OnClickListener createHideUserListener(final FlipboardActivity activity, final Section section, final FeedItem feedItem) {
        return new SocialHelper$22(activity, section, feedItem);
    }

    /**
     * Offers muting the item's source domain and its author: one available option runs at once,
     * two show a dialog, none does nothing.
     */
    public static void showMuteOptions(FlipboardActivity activity, Section section, FeedItem target, View.OnClickListener onHideListener) {
        final ArrayList<String> choices = new ArrayList<String>(2);
        final ArrayList<Runnable> onClicks = new ArrayList<Runnable>(2);
        // Muting the domain is offered first; the user option appears when the item has an author
        // link.
        if (!CommonUtils.isBlank(target.sourceDomain)) {
            choices.add(activity.getString(R.string.show_less_mute_domain));
            onClicks.add(new SocialHelper$24(activity, target, onHideListener));
        }
        // Muting the user is offered when the primary item has an author section link.
        if (target.getPrimaryItem().getAuthorSectionLink() != null) {
            choices.add(activity.getString(R.string.show_less_mute_user));
            onClicks.add(new SocialHelper$25(activity, section, target, onHideListener));
        }

        // With no option at all, nothing is shown.
        if (onClicks.size() == 1) {
            // if there's only one option, just do it
            onClicks.get(0).run();
        } else if (onClicks.size() > 1) {
            // show a dialog offering the other options
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            // Choices and runnables share indexes, so the listener can run the runnable at the
            // chosen position.
            fragment.items = choices.toArray(new String[choices.size()]);
            fragment.listener = new SocialHelper$26(onClicks);
            fragment.showIfActive(activity, "mute_options");
        }
    }

    /**
     * Confirms hiding an author either in the current cover-stories section or everywhere; the
     * section may be null, which means everywhere.
     */
    public static void confirmMuteUser(final FlipboardActivity activity, Section section, FeedItem feedItem, View.OnClickListener onHideListener) {
        final boolean inSection = section != null && section.isCoverStories();

        final SimpleDialogFragment dialog = new SimpleDialogFragment();
        dialog.setTitle(R.string.confirm_mute_user_title);
        String authorName = CoverUtils.getAuthorName(feedItem);

        // The service name in the message comes from the config of the item's service.
        final ConfigService service = flipboardManager.getConfigService(feedItem.service);

        if (inSection) {
            dialog.message = 
                    format(activity.getResources().getString(R.string.confirm_mute_user_in_section_msg_format),
                            authorName, service.getName(), section.getTitle())
            ;
        } else {
            dialog.message = 
                    format(activity.getResources().getString(R.string.confirm_mute_user_everywhere_msg_format),
                            authorName, service.getName())
            ;
        }

        dialog.setNeutralText(R.string.cancel_button);
        dialog.setPositiveText(R.string.hide_confirm_button);
        dialog.listener = new SocialHelper$27(inSection, feedItem, section, onHideListener);
        dialog.showIfActive(activity, "mute");
    }

    /**
     * Confirms blocking a section's author; the caller's listener handles the answer directly, and
     * the author name appears in both the title and the message.
     */
    public static void confirmBlockUser(final FlipboardActivity activity, Section section, final DialogListenerAdapter onHideListener) {
        final SimpleDialogFragment dialog = new SimpleDialogFragment();
        dialog.title = activity.getString(R.string.block_user_alert_title, section.getAuthorName());
        dialog.message = format(activity.getResources().getString(R.string.block_user_alert_message), section.getAuthorName());
        dialog.setNeutralText(R.string.block_user_cancel_button);
        dialog.setPositiveText(R.string.block_user_confirm_button);
        dialog.listener = onHideListener;
        dialog.showIfActive(activity, "block");
    }

    /**
     * Confirms muting the item's source domain; the answer goes to a listener given the item and
     * the caller's hide action.
     */
    public static void confirmMuteDomain(final FlipboardActivity activity, FeedItem target, final View.OnClickListener onHideListener) {
        final SimpleDialogFragment dialog = new SimpleDialogFragment();
        dialog.setTitle(R.string.show_less_mute_domain);
        dialog.message = format(
                activity.getResources().getString(R.string.confirm_mute_user_optional_msg_format),
                target.sourceDomain);
        dialog.setNeutralText(R.string.cancel_button);
        dialog.setPositiveText(R.string.hide_confirm_button);
        dialog.listener = new SocialHelper$28(target, onHideListener);
        dialog.showIfActive(activity, "mute_source");
    }

    /**
     * Increments the per-service, per-user counter that canPromptFollow reads; the key comes from
     * SettingsFragment.feedShownKey.
     */
    public static void incrementTimesUsed(String serviceId) {
        String feedShownKey = SettingsFragment.feedShownKey(serviceId, FlipboardManager.instance.currentUser.userId);
        int shownCount = FlipboardManager.instance.preferences.getInt(feedShownKey, 0);
        FlipboardManager.instance.preferences.edit().putInt(feedShownKey, shownCount + 1).apply();
    }

    /**
     * Decides whether to ask the user to follow the company account on a service: the service must
     * not be blacklisted, the counter must be at a prompt step, a company account user id must
     * exist, and the user must already have an account there.
     */
    public static boolean canPromptFollow(ConfigService service) {
        String serviceId = service.id;
        boolean notKnownToBeBlacklisted = false;
        if (serviceId != null) {
            User user = FlipboardManager.instance.currentUser;
            boolean blacklisted = false;
            if (user.hasUserState()) {
                List<String> flipboardCompanyFollowPromptBlacklist = user.userState.state.data.flipboardCompanyFollowPromptBlacklist;
                blacklisted = flipboardCompanyFollowPromptBlacklist != null && flipboardCompanyFollowPromptBlacklist.contains(serviceId);
            }
            notKnownToBeBlacklisted = !blacklisted; // if the user state is unknown, err on the side of popping up the prompt
        }
        // A null service id still builds a key, but the result is already false because
        // notKnownToBeBlacklisted stays false.
        String feedShownKey = SettingsFragment.feedShownKey(serviceId, FlipboardManager.instance.currentUser.userId);
        int shownCount = FlipboardManager.instance.preferences.getInt(feedShownKey, 0);
        // Prompts fall on counter values 0, 4 and 9: with no blacklist, a company account and a
        // login, a count of 4 returns true while 5 returns false.
        boolean promptableShownCount = shownCount == 0 || shownCount == 4 || shownCount == 9;
        boolean promptable = notKnownToBeBlacklisted && promptableShownCount;
        promptable &= service.flipboardCompanyAccountUserId != null; // the service needs a Flipboard company account
        // The "flipboard" service always counts as needing login, so it never prompts; so does any
        // service without an account.
        boolean needToLogIn = "flipboard".equals(serviceId) || FlipboardManager.instance.currentUser.getAccountByService(serviceId) == null;
        promptable &= !needToLogIn;
        return promptable;
    }

    /**
     * Asks the user to follow the company account on a service: "instagram" has its own message,
     * other services get the format filled with their display name.
     */
    public static void promptFollowFlipboard(FlipboardActivity activity, final ConfigService service) {
        final String serviceId = service.id;
        final String message;
        if ("instagram".equals(serviceId)) {
            message = activity.getString(R.string.follow_flipboard_on_instagram);
        } else {
            // This uses String.format with the default locale rather than the format helper used
            // elsewhere in this class.
            message = String.format(activity.getString(R.string.follow_flipboard_on_network_format), service.displayName());
        }
        // show a dialog asking to follow
        SimpleDialogFragment dialog = new SimpleDialogFragment();
        dialog.message = message;
        dialog.setNeutralText(R.string.no_thanks_button);
        dialog.setNegativeText(R.string.maybe_later);
        dialog.setPositiveText(R.string.social_button_follow);
        // The three buttons (no thanks, maybe later, follow) are handled by
        // FollowFlipboardListener with the service and its id.
        dialog.listener = new FollowFlipboardListener(service, serviceId);
        dialog.show(activity.getSupportFragmentManager(), "followFlipboardDialog");
    }

}
