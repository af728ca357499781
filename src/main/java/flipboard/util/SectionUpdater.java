/*
 * Static helpers for sharing and editing magazines, all working through FlipboardManager.instance
 * and its current user. They choose a size budget for downscaling a shared image, remove or cover
 * items in a magazine, and update a magazine's details. They also delete a magazine and then
 * update the user's local magazine list and subscriptions. Selected share targets are packed into
 * an Intent extra and read back. A section can be shared either as a rendered cover image or as
 * plain text. Network requests report back through Callback objects, and sharing runs as an
 * Observable tied to the activity's lifecycle.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Pair;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ShareActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.section.cover.OnSectionCoverReadyListener;
import flipboard.gui.section.cover.SectionCover;
import flipboard.io.NetworkManager;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.ApiService;
import flipboard.service.FlapCallback;
import flipboard.service.CoverItemRequest;
import flipboard.service.DeleteMagazineRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoveItemRequest;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.UserMessageEvent;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.rx.LifecycleBinder;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.usage.UsageEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.functions.Action2;

public final class SectionUpdater {
    /**
     * Shares the same logger instance as ShareActivity.
     */
    public static final Log log;

    static {
        log = ShareActivity.activitiesLog;
    }

    /**
     * The budget depends on build and network. China builds use 589824 on wifi and 262144
     * otherwise. Other builds use 2097152 on wifi and 589824 otherwise, so a non-China build off
     * wifi gets the same budget as a China build on wifi.
     */
    public static String fetchPageContent(Activity context, String url) {
        int availableSpace;
        if (FlipboardManager.isChinaBuild) {
            if (NetworkManager.instance.isOnWifi()) {
                availableSpace = 589824;
            } else {
                availableSpace = 262144;
            }
        } else if (NetworkManager.instance.isOnWifi()) {
            availableSpace = 2097152;
        } else {
            availableSpace = 589824;
        }
        // result is never assigned, so an IOException is logged and the method returns null.
        String result = null;
        try {
            return FlipboardUtil.downscaleImageForSharing(context, url, availableSpace);
        } catch (IOException e) {
            Log.main.info("%-e", e);
            return result;
        }
    }

    public static void removeItemFromMagazine(Section targetSection, FeedItem item, FlapCallback<FLObject> callback) {
        FlipboardManager manager = FlipboardManager.instance;
        String magazineTarget = FlipboardUtil.getMagazineTarget(targetSection, item);
        // Removal needs a resolved magazine target and a current user who either owns the section
        // or wrote the item. Otherwise the method only logs a warning and the callback is never
        // called.
        if (magazineTarget == null || (!targetSection.isOwnedBy(manager.currentUser) && !item.isAuthor(manager.currentUser))) {
            Log.main.warn("can't remove item %s from magazine %s", item.getTitle(), magazineTarget);
        } else {
            new RemoveItemRequest(manager, manager.currentUser).removeItem(magazineTarget, item, callback);
        }
    }

    public static void addItemToMagazine(Section targetSection, FeedItem item, FlapCallback<FLObject> callback) {
        FlipboardManager manager = FlipboardManager.instance;
        // The target comes from the section's tocSection.magazineTarget. No ownership check is
        // made here, unlike removal.
        new CoverItemRequest(manager, manager.currentUser).setCoverItem(targetSection.tocSection.magazineTarget, item, callback);
    }

    /**
     * Takes the chosen cover of the magazine away (with a null item), or makes the item its cover,
     * and tells the callback whether the server took the change: (true, null), or (false, the
     * error).
     */
    public static void resetCover(Section targetSection, FeedItem item, final Action2<Boolean, Exception> callback) {
        addItemToMagazine(targetSection, item, new FlapCallback<FLObject>() {
            @Override
            public void notifySuccess(FLObject result) {
                callback.call(true, null);
            }

            @Override
            public void notifyFailure(String message) {
                callback.call(false, new Exception(message));
            }
        });
    }

    public static void deleteMagazine(String magazineTarget) {
        final FlipboardManager manager = FlipboardManager.instance;
        // On success the local state is brought in line with the server. On failure only a log
        // line is written, and the user's magazine list is left as it was.
        FlapCallback<FLObject> deleteMagazineCallback = new FlapCallback<FLObject>() {
            @Override
            public final void notifySuccess(FLObject success) {
                log.verbose("magazine deleted %s", success);
                User user = manager.currentUser;
                String target = magazineTarget;
                Magazine magazine = null;
                if (user.magazines != null) {
                    // Only the first magazine whose magazineTarget equals the deleted target is
                    // taken.
                    for (Magazine m : user.magazines) {
                        if (m.magazineTarget.equals(target)) {
                            magazine = m;
                            break;
                        }
                    }
                }
                if (magazine != null) {
                    user.magazines.remove(magazine);
                    // The matching subscribed section is found by the magazine's remoteid and
                    // removed and saved. The boolean result only decides whether the debug line is
                    // logged.
                    Section sd = user.findSection(magazine.remoteid);
                    boolean hasChangedSection = false;
                    if (sd != null) {
                        hasChangedSection = user.removeSectionAndSave(sd, true, true, null);
                    }
                    if (hasChangedSection) {
                        User.log.debug("Removed magazine from subscriptions because it was removed from 'My magazines'");
                    }
                }
                // MAGAZINES_CHANGED is sent both on the message bus and to observers, even when no
                // local magazine matched.
                user.messageBus.emit(new UserMessageEvent(User.Message.MAGAZINES_CHANGED, user, null, null));
                user.notifyObservers(User.Message.MAGAZINES_CHANGED, null);
            }

            @Override
            public final void notifyFailure(String message) {
                log.verbose("deleting magazine failed %s", message);
            }
        };
        new DeleteMagazineRequest(manager, manager.currentUser).delete(magazineTarget, deleteMagazineCallback);
    }

    public static void updateMagazineDetails(String title, String description) {
        FlipboardManager manager = FlipboardManager.instance;
        // The outcome is only logged; nothing local changes on success or failure.
        manager.updateMagazine(manager.currentUser, title, description, new FlapCallback<FLObject>() {
            @Override
            public final void notifySuccess(FLObject success) {
                Log.main.verbose("success: %s", success);
            }

            @Override
            public final void notifyFailure(String message) {
                Log.main.verbose("failure: %s", message);
            }
        });
    }

    public static void putShareTargets(Intent intent, FLObject shareTargets) {
        // A null or empty map adds no extra, so getShareTargets later returns null.
        if (shareTargets != null && shareTargets.size() > 0) {
            // The map is flattened into alternating key and value strings, so {a: 1, b: "x"}
            // becomes [a, "1", b, "x"]. The capacity of size * 2 fits that list exactly.
            ArrayList<String> shareTargetsSet = new ArrayList(shareTargets.size() * 2);
            for (Map.Entry<String, Object> entry : shareTargets.entrySet()) {
                shareTargetsSet.add(entry.getKey());
                shareTargetsSet.add(entry.getValue().toString());
            }
            intent.putStringArrayListExtra("flipboard.extra.selectedShareTargets", shareTargetsSet);
        }
    }

    public static FLObject getShareTargets(Intent intent) {
        FLObject shareTargets = null;
        List<String> shareTargetsSet = intent.getStringArrayListExtra("flipboard.extra.selectedShareTargets");
        if (shareTargetsSet != null && shareTargetsSet.size() > 0) {
            shareTargets = new FLObject();
            // Pairs are read two at a time, and the size - 1 bound drops a trailing key that has
            // no value. For example, a five-element list reads indexes 0/1 and 2/3 and ignores 4.
            // Values always come back as strings, whatever their type was when packed.
            for (int i = 0; i < shareTargetsSet.size() - 1; i += 2) {
                String service = (String) shareTargetsSet.get(i);
                Object value = (String) shareTargetsSet.get(i + 1);
                if (value != null) {
                    shareTargets.put(service, value);
                }
            }
        }
        return shareTargets;
    }

    public static void shareSection(final FlipboardActivity activity, final Section section, final boolean useCoverImage, final String navFrom) {
        // The share URLs are fetched for the section. The chain is tied to the activity's
        // lifecycle and subscribed with a SimpleSubscriber, which starts it.
        ApiService.getShareUrls(activity, section.tocSection.remoteid, section.getTitle(), section.tocSection.getImage(), true).doOnNext(new rx.functions.Action1() {
            @Override
            public final void call(Object params) {
                Pair<String, String> result = (Pair) params;
                // The pair holds the short URL first and the canonical URL second. The short URL
                // goes into the invite, and the canonical URL goes into analytics and the
                // contributor invite.
                String shortUrl = (String) result.first;
                final String canonicalUrl = (String) result.second;
                if (useCoverImage) {
                    // The cover is inflated without a parent and never attached to the screen. It
                    // is measured and laid out at full screen size before bind, then again in
                    // onReady, so it has a size to draw at.
                    final SectionCover cover = (SectionCover) View.inflate(activity, R.layout.section_cover, null);
                    cover.setOnSectionCoverReadyListener(new OnSectionCoverReadyListener() {
                        @Override
                        public final void onReady() {
                            cover.measure(View.MeasureSpec.makeMeasureSpec(DisplayUtil.getScreenWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(DisplayUtil.getScreenHeight(), View.MeasureSpec.EXACTLY));
                            cover.layout(0, 0, cover.getMeasuredWidth(), cover.getMeasuredHeight());
                            // RGB_565 uses 2 bytes per pixel, so a 1080x1920 screen needs 1080 *
                            // 1920 * 2 = 4147200 bytes.
                            Bitmap bitmap = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.RGB_565);
                            cover.draw(new Canvas(bitmap));
                            Uri imageUri = SocialHelper.saveShareImage(activity, bitmap);
                            SocialHelper.sendContributorInvite(activity, section.sectionCoverItem.authorDisplayName, section.getTitle(), shortUrl, canonicalUrl, imageUri);
                            // The bitmap is recycled only after it has been saved to a Uri and the
                            // invite has been sent, because both need the pixels.
                            bitmap.recycle();
                            // The image path records email as the invite target, while the text
                            // path below sends no target_id.
                            UsageEvent.create(UsageEvent.EventAction.tap_invite_contributor, UsageEvent.EventCategory.general).set(UsageEvent.CommonEventData.magazine_id, section.tocSection.remoteid).set(UsageEvent.CommonEventData.url, canonicalUrl).set(UsageEvent.CommonEventData.partner_id, section.meta.partnerId).set(UsageEvent.CommonEventData.target_id, UsageEvent.InviteTarget.email).set(UsageEvent.CommonEventData.nav_from, navFrom).submit();
                        }
                    });
                    cover.measure(View.MeasureSpec.makeMeasureSpec(DisplayUtil.getScreenWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(DisplayUtil.getScreenHeight(), View.MeasureSpec.EXACTLY));
                    cover.layout(0, 0, cover.getMeasuredWidth(), cover.getMeasuredHeight());
                    cover.bind(section, section.sectionCoverItem);
                } else {
                    // The invite body is the string resource formatted with the section title and
                    // the short URL.
                    DisplayUtil.shareText(activity, String.format(FlipboardApplication.instance.getString(R.string.message_invite_to_contribute_body), new Object[]{section.getTitle(), shortUrl}));
                    UsageEvent.create(UsageEvent.EventAction.tap_invite_contributor, UsageEvent.EventCategory.general).set(UsageEvent.CommonEventData.magazine_id, section.tocSection.remoteid).set(UsageEvent.CommonEventData.url, canonicalUrl).set(UsageEvent.CommonEventData.partner_id, section.meta.partnerId).set(UsageEvent.CommonEventData.nav_from, navFrom).submit();
                }
            }
        }).compose(LifecycleBinder.bindActivity(activity)).subscribe(new SimpleSubscriber());
    }
}
