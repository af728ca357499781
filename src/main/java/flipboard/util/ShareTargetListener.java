/*
 * Handles a pick in the share bottom sheet. It first records the target's usage. Compose targets
 * go to WeChat sharing or to composing with an Account carried in the tag. Other targets get a
 * copy of the share intent aimed at the picked component, prepared by a share-package pipeline
 * behind a progress dialog, with errors shown by ShareErrorSubscriber. If the item has no source
 * URL, a failure toast is shown and a non-crash exception is saved with ShareCrashDetails. Each
 * path then calls the optional delegate and dismisses the sheet.
 */
package flipboard.util;

import android.content.Intent;
import android.text.TextUtils;

import flipboard.activities.ComposeActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.LoadingDialogBuilder;
import flipboard.app.R;
import flipboard.gui.ProgressToast;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.Section;
import flipboard.service.ShareCallback;
import flipboard.sharepackages.SharePackageHelper;
import flipboard.sharepackages.SharePackageHelper$1;
import flipboard.sharepackages.SharePackageHelper$2;
import flipboard.sharepackages.SharePackageHelper$3;

final class ShareTargetListener implements com.flipboard.bottomsheet.commons.IntentPickerSheetView.OnIntentPickedListener {
    final FlipboardActivity activity;
    final com.flipboard.bottomsheet.commons.IntentPickerSheetView.OnIntentPickedListener delegate;
    final FeedItem feedItem;
    final Intent intent;
    final Section section;
    final String source;
    /**
     * Always null, and passed as the callback in both WeChat branches.
     */
    final ShareCallback shareCallback = null;

    ShareTargetListener(FlipboardActivity activity, Section section, FeedItem feedItem, String source, Intent intent, com.flipboard.bottomsheet.commons.IntentPickerSheetView.OnIntentPickedListener delegate) {
        this.activity = activity;
        this.section = section;
        this.feedItem = feedItem;
        this.source = source;
        this.intent = intent;
        this.delegate = delegate;
    }

    @Override
    public final void onIntentPicked(com.flipboard.bottomsheet.commons.IntentPickerSheetView.ActivityInfo bottomSheetItem) {
        // Counted before routing, so the pick is recorded even when the share then fails on the
        // missing-URL path.
        SocialHelper.incrementShareTargetUsage(bottomSheetItem);
        // Compose entries are told apart by their tag: the primary and secondary tags both lead to
        // the same WeChat call, and any other tag is cast to Account, which throws
        // ClassCastException if it is not one.
        if (bottomSheetItem.componentName.getClassName().equals(ComposeActivity.class.getName())) {
            if (ShareCallback.PRIMARY_TARGET.equals(bottomSheetItem.tag)) {
                SocialHelper.shareToWechat(this.shareCallback, this.section, this.feedItem, this.source);
            } else if (ShareCallback.SECONDARY_TARGET.equals(bottomSheetItem.tag)) {
                SocialHelper.shareToWechat(this.shareCallback, this.section, this.feedItem, this.source);
            } else {
                SocialHelper.composeWithAccount((Account) bottomSheetItem.tag, this.activity, this.feedItem, this.section, this.source);
            }
        } else if (!TextUtils.isEmpty(this.feedItem.getSourceURL())) {
            // Copying leaves the stored intent unchanged when the component is set for this pick.
            Intent intent2 = new Intent(this.intent);
            intent2.setComponent(bottomSheetItem.componentName);
            FlipboardActivity activity = this.activity;
            Section section = this.section;
            FeedItem feedItem = this.feedItem;
            String source = this.source;
            // false when the target is Facebook Messenger
            boolean notMessenger = !"com.facebook.orca".equals(intent2.getComponent().getPackageName());
            // The share URI is prepared only for an item that has an image and is a flipmag item;
            // otherwise the chain starts from null. Package creation and the step after it run on
            // the io scheduler, and the last step, which gets the targeted intent, runs on the
            // main thread.
            rx.Observable observable = (feedItem.hasImage() && feedItem.isFlipmagItem() ? SharePackageHelper.prepareShareUri(activity, section, feedItem, notMessenger)
                    : rx.Observable.just(null)).map(new SharePackageHelper$3(feedItem)).observeOn(rx.schedulers.Schedulers.io()).flatMap(SharePackageHelper.createSharePackage(activity, section, feedItem))
                    .doOnNext(new SharePackageHelper$2(activity, section, feedItem)).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnNext(new SharePackageHelper$1(intent2, feedItem, activity, section, source));
            // The dialog is applied to the observable through compose; it shows progress and
            // cannot be cancelled while the share is prepared.
            LoadingDialogBuilder loadingDialog = this.activity.getLoadingDialogBuilder();
            loadingDialog.showProgress = true;
            loadingDialog.cancelable = false;
            observable.compose(loadingDialog.build()).subscribe(new ShareErrorSubscriber(this));
        } else {
            ProgressToast.showFailure(this.activity, this.activity.getString(R.string.share_error_title));
            // The missing URL is saved as an exception instead of being thrown, so sharing fails
            // without crashing the app.
            net.hockeyapp.android.ExceptionHandler.saveException(new RuntimeException("Url is null when trying to share - Not a crash"), new ShareCrashDetails(this));
        }
        // Called right after the pipeline is subscribed, not when it completes, so the delegate
        // may run before the share is ready.
        if (this.delegate != null) {
            this.delegate.onIntentPicked(bottomSheetItem);
        }
        this.activity.bottomSheet.dismissSheet((Runnable) null);
    }
}
