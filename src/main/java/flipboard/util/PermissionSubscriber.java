/*
 * Receives the outcome of the storage-permission request made by ImageSaver.saveImage, and either
 * starts the download or tells the user the save failed.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.rx.SimpleSubscriber;

/** Starts the actual save action, after we get permission. */
final class PermissionSubscriber extends SimpleSubscriber {
  final FlipboardActivity activity;
  final FeedItem item;
  final Section section;
  PermissionSubscriber(FlipboardActivity activity, FeedItem item, Section section) {
    this.activity = activity;
    this.item = item;
    this.section = section;
  }

  @Override
  public final void onNext(Object obj) {
    // True means the permission was granted; a denial shows the same failure toast as a failed
    // save.
    if ((boolean) obj) {
      ImageSaver.downloadAndSave(activity, item, section);
    } else {
      activity.getToast().showWithIcon(flipboard.app.R.drawable.progress_fail, activity.getString(flipboard.app.R.string.save_image_failed));
    }
  }
}
