/*
 * Reports the outcome of a save started by ImageSaver.downloadAndSave. onNext dismisses the
 * progress dialog and shows a success toast. onError dismisses it and offers a retry dialog, whose
 * RetryListener reads this object's activity, item and section.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.rx.SimpleSubscriber;

/** Communicates save image result to the user. */
final class SaveResultSubscriber extends SimpleSubscriber {
  final FlipboardActivity activity;
  final FeedItem item;
  final Section section;

  SaveResultSubscriber(FlipboardActivity activity, FeedItem item, Section section) {
    this.activity = activity;
    this.item = item;
    this.section = section;
  }

  @Override
  public final void onNext(Object notUsed) {
    // The dialog is touched only while the activity is resumed, but the success toast is shown
    // either way.
    if (activity.resumed) {
      // dismiss loading dialog
      DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("saving_image");
      if (dialog != null) {
        dialog.dismiss();
      }
    }
    activity.getToast().showWithIcon(flipboard.app.R.drawable.progress_check, activity.getString(flipboard.app.R.string.save_image_success));
  }

  @Override
  public final void onError(Throwable e) {
    // When the activity is not resumed, the failure is dropped: no dialog and no message reach the
    // user.
    if (activity.resumed) {
      // dismiss loading dialog
      BaseDialogFragment loadingDialog = (BaseDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("saving_image");
      if (loadingDialog != null) {
        loadingDialog.dismiss();
      }

      // see if we want to retry
      SimpleDialogFragment retryDialog = new SimpleDialogFragment();
      retryDialog.setTitle(flipboard.app.R.string.save_image_failed);
      retryDialog.cancelableOnTouchOutside = false;
      retryDialog.setPositiveText(flipboard.app.R.string.retry_button);
      retryDialog.setNeutralText(flipboard.app.R.string.cancel_button);
      // Retry passes these same fields back into downloadAndSave, which repeats the whole flow,
      // including the item check and the usage event.
      retryDialog.listener = new RetryListener(this);
      retryDialog.show(activity.getSupportFragmentManager(), "save_failed");
    }
  }
}
