/*
 * Saves a feed item's largest image to public storage. saveImage asks for write-storage
 * permission, and PermissionSubscriber calls downloadAndSave once it is granted. downloadAndSave
 * checks the item, logs a usage event and shows a progress dialog tagged "saving_image". It then
 * issues the download with ImageDownloader, SaveNotifier and SaveResultSubscriber attached to the
 * request in that order. SaveResultSubscriber later dismisses that dialog by the same tag and can
 * re-enter downloadAndSave on retry, while createThumbnail supplies SaveNotifier's notification
 * picture.
 */
package flipboard.util;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageTracker;

public class ImageSaver {
    /**
     * Shared with ImageDownloader, which logs the saved file path here.
     */
    public static Log log = Log.get("imageSave");

    /** Crops the bitmap to a centered square, scaled down to at most 512 pixels per side. */
    static Bitmap createThumbnail(Bitmap bContent) {
        Matrix m = null;
        int x = 0;
        int y = 0;
        int w = bContent.getWidth();
        int h = bContent.getHeight();
        // Keeps the shorter side and centres the crop on the longer one: a 1000x600 bitmap gives
        // offset 400, so x = 200 and the crop is a 600x600 square.
        if (w > h) {
            int offset = w - h;
            w = h;
            x = offset / 2;
        } else {
            int offset = h - w;
            h = w;
            y = offset / 2;
        }

        // Only squares wider than 512 are scaled: 600 gets a factor of 512/600 and ends up
        // 512x512, while smaller squares pass with no matrix.
        if (w > 512) {
            float scale = 512f / w;
            m = new Matrix();
            m.setScale(scale, scale);
        }
        // h is passed for both sides because w and h are equal after the crop.
        return Bitmap.createBitmap(bContent, x, y, h, h, m, true);
    }

    public static void saveImage(FlipboardActivity activity, FeedItem item, Section section) {
        activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new PermissionSubscriber(activity, item, section));
    }

    /** Downloads the item's largest image, stores it and reports the result to the user. */
    static void downloadAndSave(FlipboardActivity activity, FeedItem item, Section section) {
        // Items that cannot be saved only log a performance event, and the user sees nothing.
        if (!item.canSaveImage()) {
            UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "try_save_invalid_image");
            return;
        }

        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.save_image, UsageEvent.EventCategory.general);
        if (section != null) {
            event.set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid);
        }
        if (item != null) {
            event.set(UsageEvent.CommonEventData.item_id, item.getIdString())
                .set(UsageEvent.CommonEventData.item_type, item.type)
                .set(UsageEvent.CommonEventData.url, item.sourceURL)
                .set(UsageEvent.CommonEventData.display_style, item.getDisplayStyle());
        }
        event.submit();

        String url = item.getLargestUrl();
        assert url != null;
        ProgressDialogFragment loadingDialog = new ProgressDialogFragment();
        loadingDialog.setMessage(flipboard.app.R.string.save_image_loading);
        loadingDialog.showDismissButton = true;
        loadingDialog.cancelableOnTouchOutside = false;
        // The dialog is shown only while the activity is resumed, and SaveResultSubscriber checks
        // the same flag before dismissing it.
        if (activity.resumed) {
            loadingDialog.show(activity.getSupportFragmentManager(), "saving_image");
        }

        DownloadCache.fetchBody(url, ImageLoader.getImageDownloadClient())
            .map(new ImageDownloader(url, item))
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .doOnNext(new SaveNotifier(activity))
            .subscribe(new SaveResultSubscriber(activity, item, section));
    }
}
