/*
 * Drives the sheet that flips a feed item into a magazine: the user types commentary, then picks a
 * magazine in the grid or asks to create one. Both actions first check needsDownload. When it is
 * set, a local image goes through a permission request, a content fetch and URL shortening, and
 * the subscriber stores the result, clears the flag and calls the same entry point again. A dummy
 * magazine is created on the server before composing, while a real one is composed at once.
 * composeFlip logs usage, posts the request off the main thread and shows success immediately.
 */
package flipboard.gui;

import android.Manifest;
import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import com.trello.rxlifecycle.RxLifecycle;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.usage.ActionQueue;
import flipboard.json.JsonUtils;
import flipboard.model.AdNativeImpressionValues;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.ApiService;
import flipboard.service.CreateMagazineRequest;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.NavigationHelper;
import flipboard.util.SocialHelper;
import flipboard.gui.section.component.MagazineGridListener;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows the compose flip overlay with magazine selection overlay.
 */
public final class FlipItemSheet implements MagazineGridListener {
    /**
     * Root view holding the commentary field, the share toggles and the magazine grid. It is sized
     * to fill its parent.
     */
    public final FlipUIView view;
    /**
     * Optional. The commentary click and focus listeners read it each time they fire.
     */
    public ClickCallback clickListener;
    final FlipboardActivity activity;
    final String navFrom;
    /**
     * Must be set before a flip takes the direct path, because RefreshRunnable calls it directly.
     */
    FlipFinishedCallback refresher;
    private final Section section;
    private final FeedItem feedItem;
    private final String itemId;
    /**
     * Starts as the item's source URL and is replaced by the shortened URL once a local image has
     * been processed. composeFlip sends it as the article target.
     */
    String sourceUrl;

    /**
     * True when the item is an image whose source URL is not a network URL.
     */
    boolean needsDownload;

    /**
     * needsDownload is decided here once and is cleared later only by the download subscribers.
     */
    public FlipItemSheet(final FlipboardActivity activity, Section section, FeedItem feedItem, String navFrom, FlipFinishedCallback callback) {
        this.view = new FlipUIView(activity);
        this.activity = activity;
        this.section = section;
        this.feedItem = feedItem;
        this.navFrom = navFrom;
        view.commentary.setText(null);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        this.refresher = callback;
        this.itemId = feedItem.id;
        this.sourceUrl = feedItem.getSourceURL();
        // For an image item whose source is a local path, isNetworkUrl is false, so needsDownload
        // becomes true. An http image, or any item that is not an image, gives false.
        this.needsDownload = feedItem.isImage() && !URLUtil.isNetworkUrl(sourceUrl);
        // Registers this sheet to receive magazine selections and create-new taps from the grid.
        view.gridComponent.listener = this;

        view.commentary.setOnClickListener(new FlipClickListener(FlipItemSheet.this));
        view.commentary.setOnFocusChangeListener(new FocusChangeListener(FlipItemSheet.this));
    }

    @Override
    public void onMagazineSelected(Magazine magazine) {
        flipIntoMagazine(magazine);
    }

    @Override
    public void onCreateNewMagazine() {
        // A local image must first become a shareable URL. ExtractUrlSubscriber then calls this
        // method again with needsDownload cleared.
        if (needsDownload) {
            // Binding to the view ends the chain when the view detaches. The progress builder
            // shows activity progress while the chain runs.
            this.downloadImage(sourceUrl)
                    .compose(RxLifecycle.bindView(view))
                    .compose(activity.createProgressBuilder().<String>build())
                    .subscribe(new ExtractUrlSubscriber(FlipItemSheet.this));
        } else {
            String json = null;
            String uri = null;
            // The create screen gets the image as JSON when the item has one, and the source URL
            // otherwise, never both.
            if (feedItem.getImage() != null) {
                json = JsonUtils.toJson(feedItem.getImage());
            } else {
                uri = sourceUrl;
            }
            // The result listener finds the magazine the screen created by its id and flips into
            // it.
            NavigationHelper.openCreateMagazine(activity, navFrom, false, json, uri, 2732, new CreateMagazineResultListener(FlipItemSheet.this));
        }
    }

    /**
     * Produces the shortened URL for a local image. On Jelly Bean and later, storage read
     * permission is requested; on earlier versions it is taken as granted. A denial throws in
     * PermissionFunc and reaches the subscriber's onError. A grant leads to the content fetch in
     * ExtractOnSubscribe and then to ApiService.shorten in ResultMapper.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private rx.Observable<String> downloadImage(String sourceUrl) {
        final String url = sourceUrl;
        rx.Observable<Boolean> hasPermission;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            hasPermission = activity.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            hasPermission = rx.Observable.just(true);
        }
        return hasPermission.flatMap(new PermissionFunc(FlipItemSheet.this, url)).flatMap(new ResultMapper(FlipItemSheet.this));
    }

    final void flipIntoMagazine(Magazine magazine) {
        // Uses the same download-first detour as onCreateNewMagazine, with MagazineSubscriber
        // calling back into this method.
        if (needsDownload) {
            this.downloadImage(sourceUrl)
                    .compose(RxLifecycle.bindView(view))
                    .compose(activity.createProgressBuilder().<String>build())
                    .subscribe(new MagazineSubscriber(FlipItemSheet.this, magazine));
        } else {
            // A dummy magazine is first created on the server, and CreateMagazineCallback composes
            // the flip only after the reply, so on this path the flip happens later.
            if (magazine.isDummyMagazine) {
                FlipboardManager flipboardManager = FlipboardManager.instance;
                // Without a Flipboard account, the user is prompted to create one and no flip is
                // made.
                if (flipboardManager.currentUser.isFlipboardAccountMissing()) {
                    SocialHelper.createAccountPrompt(activity, "magazine_create");
                } else {
                    CreateMagazineCallback jsonResponseObserver = new CreateMagazineCallback(FlipItemSheet.this, flipboardManager);
                    // The link is optional; null is sent when the magazine has none.
                    String link = magazine.link != null ? magazine.link.toString() : null;
                    new CreateMagazineRequest(flipboardManager, flipboardManager.currentUser).createWithoutDescription(magazine.title, magazine.magazineVisibility, link, jsonResponseObserver);
                }
            } else {
                composeFlip(magazine);
            }
            // The refresher is notified on every direct path, including after the account prompt
            // and before any server creation finishes.
            FlipboardManager.instance.runOnMainThread(new RefreshRunnable(FlipItemSheet.this));
        }
    }

    /**
     * Posts the item to the magazine and any social targets, and prepares a usage event. The
     * request runs on an io thread. FlipResultFunc submits the event only when the server reports
     * success, and FlipErrorSubscriber handles failures. The preference flag and the success toast
     * are set right away, before any reply arrives.
     */
    @SuppressWarnings("unchecked")
    final void composeFlip(Magazine magazine) {
        FLObject[] mentions = view.commentary.getMentions();
        String message = view.commentary.getStrippedText();
        UsageEvent usageEvent = ActionQueue.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.flip, section, feedItem, null);

        String magazineAuthStrippedId = magazine.getAuthStrippedRemoteId();

        List<String> socialTargets = new ArrayList<String>();
        // Social targets are added only when the commentary has text; the share toggles are
        // ignored when there is no caption.
        if (view.commentary.length() > 0) {
            if (view.twitterShareToggle.isChecked()) {
                socialTargets.add("twitter");
            }
            if (view.facebookShareToggle.isChecked()) {
                socialTargets.add("facebook");
            }
        }

        usageEvent.set(UsageEvent.CommonEventData.type, magazine.isMagazineVisible() ? UsageEvent.EventDataType.public_mag : UsageEvent.EventDataType.private_mag);
        usageEvent.set(UsageEvent.CommonEventData.magazine_name, magazine.title);
        usageEvent.set(UsageEvent.CommonEventData.magazine_category, magazine.magazineCategory == null ? "" : magazine.magazineCategory);
        usageEvent.set(UsageEvent.CommonEventData.magazine_id, magazineAuthStrippedId);
        // A caption "hi" gives method with_caption and number_items 2. An empty caption gives
        // without_caption and 0.
        usageEvent.set(UsageEvent.CommonEventData.method, message.length() == 0 ? UsageEvent.EventDataMethod.without_caption : UsageEvent.EventDataMethod.with_caption);
        usageEvent.set(UsageEvent.CommonEventData.target_id, socialTargets);
        usageEvent.set(UsageEvent.CommonEventData.number_items, message.length());
        usageEvent.set(UsageEvent.CommonEventData.tap_count, mentions.length);
        usageEvent.set(UsageEvent.CommonEventData.nav_from, navFrom);

        AdNativeImpressionValues adMetricValues = feedItem.getAdMetricValues();
        if (adMetricValues != null) {
            FLAdManager.logAdEvent(adMetricValues.flip);
        }
        // A default magazine titled "Reads" is logged with magazine_type "default_Reads".
        if (magazine.magazineIsDefault) {
            String magazineTypeDefault = DisplayUtil.concat("default_", magazine.title);
            usageEvent.set(UsageEvent.CommonEventData.magazine_type, magazineTypeDefault);
        }
        // sectionId is null when the sheet was opened without a section.
        String sectionId = section != null ? section.tocSection.remoteid : null;
        List<String> targets = new ArrayList<String>();
        // The magazine's own target comes first, followed by any chosen social networks.
        targets.add(magazine.magazineTarget);
        targets.addAll(socialTargets);
        String articleTarget = sourceUrl;
        ApiService.getClient().compose(message, magazine.service, articleTarget, sectionId, targets, mentions)
                .subscribeOn(Schedulers.io())
                .map(new FlipResultFunc(magazine, usageEvent))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FlipErrorSubscriber());
        // Written before the request completes, so the flag is set even if the post later fails.
        FlipboardManager.instance.preferences.edit().putBoolean("hasFlippedIntoMagazine", true).apply();
        ProgressToast.showSuccess(activity, String.format(activity.getString(R.string.flipped_into_format), magazine.title));
    }
}
