/*
 * Final step of a share: once the SharePackage is ready, it is sent to the app named by the chosen
 * intent's component. Messenger, WhatsApp and three messaging packages get purpose-built SEND
 * intents. Any other target, and Messenger when its conditions fail, goes through
 * SharePackageHelper.fillShareIntent. After any branch, a share usage event is recorded with the
 * target package name and navFrom.
 */
package flipboard.sharepackages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.messenger.ShareToMessengerParamsBuilder;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.ProgressToast;
import flipboard.json.JsonUtils;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.ActionQueue;

import rx.functions.Action1;

/**
 * Subscriber action that holds the chosen intent plus the item, activity, section and navFrom
 * captured when the share started.
 */
public final class SharePackageHelper$1 implements Action1 {
    final Intent intent;
    final FeedItem item;
    final FlipboardActivity activity;
    final Section section;
    final String navFrom;

    public SharePackageHelper$1(Intent intent, FeedItem item, FlipboardActivity activity, Section section, String navFrom) {
        this.intent = intent;
        this.item = item;
        this.activity = activity;
        this.section = section;
        this.navFrom = navFrom;
    }

    @Override
    public final void call(Object obj) {
        SharePackage sharePackage = (SharePackage) obj;
        // Precondition: the intent names an explicit component, and that component's package
        // selects the branch below.
        String packageName = this.intent.getComponent().getPackageName();
        Intent i;
        switch (packageName) {
            case "com.facebook.orca":
                // Messenger's dedicated flow runs only for non-gift items that have an image, and
                // only when debug is on or the config enables Messenger sharing; otherwise the
                // generic share intent is used.
                if (this.item.isGift() || sharePackage.imageUri == null || !(FlipboardManager.instance.isDebug || FlipboardManager.instance.getConfigSetting().EnableFacebookMessengerSharing)) {
                    SharePackageHelper.fillShareIntent(this.intent, sharePackage, this.activity, this.item);
                    break;
                }
                ShareToMessengerParams content;
                Activity activity = this.activity;
                // The image is declared as image/jpeg and the package's JSON form is attached to
                // the builder. The built content's uri, mimeType, metaData and externalUri then feed the stream,
                // type, metadata and external URI below.
                ShareToMessengerParamsBuilder builder = ShareToMessengerParams.newBuilder(sharePackage.imageUri, "image/jpeg");
                builder.setMetaData(JsonUtils.toJson(sharePackage));
                content = builder.build();
                // If either check fails, the same openMessengerInPlayStore call runs and no SEND intent is built.
                if (MessengerUtils.isMessengerAppInstalled(activity)) {
                    if (!MessengerUtils.getAllAvailableProtocolVersions(activity).contains(20150314)) {
                        MessengerUtils.openMessengerInPlayStore(activity);
                        break;
                    }
                    try {
                        i = new Intent("android.intent.action.SEND");
                        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        i.setPackage("com.facebook.orca");
                        i.putExtra("android.intent.extra.STREAM", content.uri);
                        i.setType(content.mimeType);
                        String appId = FacebookSdk.getApplicationId();
                        // The protocol, app id, metadata and external URI extras are added only
                        // when FacebookSdk.getApplicationId() returns a non-null id; otherwise only
                        // the stream and type are sent.
                        if (appId != null) {
                            i.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 20150314);
                            i.putExtra("com.facebook.orca.extra.APPLICATION_ID", appId);
                            i.putExtra("com.facebook.orca.extra.METADATA", content.metaData);
                            i.putExtra("com.facebook.orca.extra.EXTERNAL_URI", content.externalUri);
                        }
                        // It is started for a result so the activity can receive the outcome under
                        // this request code.
                        activity.startActivityForResult(i, 19832);
                        break;
                    } catch (ActivityNotFoundException e) {
                        // When no activity handles the SEND intent, Messenger is opened through
                        // its launch intent without the content.
                        activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage("com.facebook.orca"));
                        break;
                    }
                } else {
                    MessengerUtils.openMessengerInPlayStore(activity);
                    break;
                }
            case "com.whatsapp":
                Activity activity2 = this.activity;
                i = new Intent();
                i.setAction("android.intent.action.SEND");
                i.setPackage("com.whatsapp");
                i.putExtra("android.intent.extra.TEXT", sharePackage.text);
                // With an image, the text travels as EXTRA_TEXT beside the stream and the type is
                // image/jpeg; without an image, the share is plain text.
                if (sharePackage.imageUri != null) {
                    i.putExtra("android.intent.extra.STREAM", sharePackage.imageUri);
                    i.setType("image/jpeg");
                } else {
                    i.setType("text/plain");
                }
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    activity2.startActivity(i);
                    break;
                } catch (ActivityNotFoundException e2) {
                    // A failed launch only shows a toast with a fixed English message, and the
                    // usage event below is still recorded.
                    new ProgressToast(activity2, "WhatsApp is not installed.").show();
                    break;
                }
            case "com.google.android.talk":
            // These three messaging packages share one branch, which targets the selected package
            // directly.
            case "com.google.android.apps.messaging":
            case "com.android.mms":
                Activity activity3 = this.activity;
                Intent intent = new Intent("android.intent.action.SEND");
                // packageName matched a case label, so it is non-null here and this check always
                // passes.
                if (packageName != null) {
                    intent.setPackage(packageName);
                }
                // The text is put under both the sms_body key and EXTRA_TEXT, so a receiver
                // reading either key finds it.
                intent.putExtra("sms_body", sharePackage.text);
                intent.putExtra("android.intent.extra.TEXT", sharePackage.text);
                if (sharePackage.imageUri != null) {
                    intent.putExtra("android.intent.extra.STREAM", sharePackage.imageUri);
                    intent.setType("image/jpeg");
                } else {
                    intent.setType("text/plain");
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity3.startActivity(intent);
                break;
            default:
                SharePackageHelper.fillShareIntent(this.intent, sharePackage, this.activity, this.item);
                break;
        }
        // The event is recorded after every branch, including fallbacks. A section item is counted
        // under the section category, and anything else under item.
        UsageEvent event = ActionQueue.createItemEvent(this.item.isSection() ? UsageEvent.EventCategory.section : UsageEvent.EventCategory.item, UsageEvent.EventAction.share, this.section, this.item, packageName);
        event.set(UsageEvent.CommonEventData.nav_from, this.navFrom);
        event.submit();
    }
}
