package flipboard.sharepackages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.util.FlipboardUtil;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import rx.Observable;
import rx.functions.Func1;

/**
 * Helper class for {@link SharePackageView}.
 */
public final class SharePackageHelper {
    /**
     * Creates a function that attaches the rendered share image to a share package.
     *
     * @param activity FlipboardActivity.
     * @param section Section that current item belongs to.
     * @param item FeedItem to share.
     *
     * @return a function of signature SharePackage -> Observable<SharePackage>.
     */
    public static Func1<SharePackage, Observable<SharePackage>> createSharePackageFunc(
            final FlipboardActivity activity,
            final Section section,
            final FeedItem item) {
        return new Func1<SharePackage, Observable<SharePackage>>() {
            @Override
            public Observable<SharePackage> call(final SharePackage share) {
                return prepareShareUri(activity, section, item, false).map(new Func1<Uri, SharePackage>() {
                    @Override
                    public SharePackage call(Uri imageUri) {
                        share.imageUri = imageUri;
                        return share;
                    }
                });
            }
        };
    }

    /**
     * Creates the function that fills in a share package's short URL and section URL.
     */
    public static rx.functions.Func1 createSharePackage(FlipboardActivity activity, Section section, FeedItem item) {
        return new SharePackageHelper$4(item, section, activity);
    }

    /**
     * Prepare the image for share.
     *
     * @param activity FlipboardActivity in current context.
     * @param section Section that current item belongs to.
     * @param item FeedItem to share.
     * @param isEmailShare Whether it is for email share or not.
     *
     * @return an Observable that emits {@link Uri}.
     */
    public static Observable<Uri> prepareShareUri(
            final FlipboardActivity activity, Section section,
            FeedItem item, final boolean isEmailShare) {
        final SharePackageView sharePackageView =
                (SharePackageView) activity.getLayoutInflater().inflate(
                        R.layout.package_article, null);
        // SharePackageHelper$7 draws the ready card into a bitmap and saves it.
        Observable<Uri> result = sharePackageView.getReadyEvents().map(new SharePackageHelper$7(activity));
        sharePackageView.bind(section, item, isEmailShare);
        return result;
    }

    /**
     * Save the bitmap for share to file system.
     *
     * @param shareBitmap Bitmap for share.
     * @param activity Activity in current context,
     *
     * @return Uri of the share bitmap saved in file system.
     */
    static Uri saveShareImage(Bitmap shareBitmap, Activity activity) {
        Uri imageUri = null;
        if (shareBitmap != null) {
            try {
                File shareImageDir = activity.getFilesDir();
                if (shareImageDir != null) {
                    shareImageDir = new File(shareImageDir, "share_images");
                    File shareImageFile = new File(shareImageDir, "share_image.jpg");
                    if (!shareImageFile.getParentFile().exists()) {
                        shareImageFile.getParentFile().mkdirs();
                    }
                    if (shareImageFile.exists()) {
                        shareImageFile.delete();
                    }
                    if (shareImageFile.createNewFile()) {
                        FlipboardUtil.saveBitmapAsJpeg(shareBitmap, shareImageFile);
                        imageUri = FileProvider.getUriForFile(activity, activity.getResources().getString(
                                R.string.share_file_provider_authorities), shareImageFile);
                    }
                }
            } catch (IOException e) {
            }
        }
        return imageUri;
    }

    /**
     * Configure and fire the intent for the third party share.
     *
     * @param shareIntent Intent
     * @param sharePackage SharePackage with the short URL and the share image.
     * @param activity FlipboardActivity in current context.
     * @param item FeedItem to share.
     */
    static void fillShareIntent(Intent shareIntent, SharePackage sharePackage,
            FlipboardActivity activity, FeedItem item) {
        String resolvedURL = (null != sharePackage.shortURL ? sharePackage.shortURL : item.getSourceURL());
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.putExtra(Intent.EXTRA_TEXT, resolvedURL);

        String subject = null;
        String title = null;
        String shareText;

        boolean isEmail = false;
        if (item.isStatus()) {
            String baseFormat = activity.getString(R.string.tweet_by_name_on_service_format);
            String itemName = item.authorDisplayName;
            String servicePresent = CommonUtils.capitalize(item.service);
            if ("twitter".equalsIgnoreCase(servicePresent)) {
                String tweet = activity.getString(R.string.tweet);
                subject = Format.format(baseFormat, tweet, itemName, servicePresent);
            } else {
                String shout = activity.getString(R.string.status_update);
                subject = Format.format(baseFormat, shout, itemName, servicePresent);
            }
        } else {
            if (item.title != null) {
                title = item.title;
            } else {
                title = "";
            }
            if (item.isPost()) {
                subject = Format.format("%s: %s", activity.getString(R.string.article), title);
            } else if (item.isVideo()) {
                subject = Format.format("%s: %s", activity.getString(R.string.video), title);
            } else if (item.isImage()) {
                subject = Format.format("%s: %s", activity.getString(R.string.picture), title);
            } else if (item.isAlbum()) {
                subject = Format.format("%s: %s", activity.getString(R.string.album), title);
            } else if (item.isAudio()) {
                subject = Format.format("%s: %s", activity.getString(R.string.audio), title);
            } else if (item.isSection()) {
                subject = Format.format(activity.getString(R.string.you_might_like_section_on_flipboard_format), title);
            } else if (item.isGift()) {
                subject = Format.format(activity.getString(R.string.receive_gift_of_flipboard_email_title), item.getAuthorDisplayName(), title);
            }
        }
        if (subject != null) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        // Any share target whose component name contains "mail" is treated as email.
        String intentTarget = shareIntent.getComponent().toString();
        if (intentTarget.toLowerCase(Locale.US).contains("mail")) {
            isEmail = true;
        }
        if (isEmail) {
            if (item.isGift()) {
                // Email format for gift
                String giftTitle = item.getTitle();
                shareText = Format.format("<p>\n" +
                                "<h2 style=\"font-family: georgia; font-weight: 100\">Flipboard for %s</h2>\n" +
                                "<p style=\"font-family: georgia; color: #999999\"><em>From </em>%s</p>\n" +
                                "<p style=\"font-family: georgia\">%s</p>\n" +
                                "<h3 style=\"font-family: sans-serif; color: #0099cc;\"><a href=\"%s\"><u>Open Gift</u></h3></a>\n" +
                                "</p>",
                        giftTitle,
                        item.getAuthorDisplayName(),
                        Format.format(FlipboardApplication.instance.getResources().getString(R.string.receive_gift_of_flipboard_email_message), giftTitle, giftTitle),
                        resolvedURL);
            } else {
                String strippedExcerpt = item.getStrippedExcerptText();
                if (!TextUtils.isEmpty(strippedExcerpt)) {
                    shareIntent.setType("text/html");
                    shareText = strippedExcerpt.replaceAll("\u00ad", "");
                    int maxLength = 300;
                    if (shareText.length() > maxLength) {
                        shareText = Format.format("%s...", shareText.substring(0, maxLength - 3));
                    }
                } else {
                    shareText = null;
                }
            }
        } else if (item.isGift()) {
            shareText = Format.format(activity.getString(R.string.send_gift_of_flipboard_message), item.title, resolvedURL);
        } else {
            if (item.isStatus()) {
                shareText = item.getPlainText();
            } else {
                shareText = item.title;
            }
            shareIntent.setType("text/plain");
        }

        // Without other text the link itself is shared.
        String text = resolvedURL;
        if (TextUtils.isEmpty(shareText)) {
            if (isEmail) {
                if (item.isSection()) {
                    text = Format.format(activity.getString(R.string.check_out_section_format),
                            title, resolvedURL, resolvedURL);
                } else {
                    text = Format.format("<a href=%s>%s</a>", resolvedURL, resolvedURL);
                }
            }
        } else if (DisplayUtil.findUrls(shareText, 0).isEmpty()) {
            // The text has no links of its own, so the item link is appended.
            if (isEmail) {
                if (item.isSection()) {
                    text = Format.format("%s<br/><br/>%s",
                            Format.format(activity.getString(R.string.check_out_section_format),
                                    title, resolvedURL, resolvedURL),
                            shareText);
                } else {
                    text = Format.format("%s<br/><br/><a href=%s>%s</a>", shareText,
                            resolvedURL, resolvedURL);
                }
            } else {
                text =
                        Format.format("%s\n\n%s", shareText, resolvedURL);
            }
        } else {
            text = shareText;
        }

        if (isEmail) {
            if (!item.isGift()) {
                // Append the footer to the item share email body.
                text = Format.format("%s<br/><br/>%s", text,
                        Format.format(activity.getString(R.string.email_body_footer_format),
                                "http://flipboard.com", FlipboardManager.instance.getNowUrl()));
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));

            if (sharePackage.imageUri != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, sharePackage.imageUri);
                shareIntent.setType("image/jpeg");
            }
        } else {
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        }

        activity.startActivity(shareIntent);
    }
}
