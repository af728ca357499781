/*
 * Restarts a failed save when the user presses Retry by running ImageSaver.downloadAndSave again
 * with the failed attempt's activity, item and section; the permission is not requested again.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListenerAdapter;

final class RetryListener extends DialogListenerAdapter {
  final SaveResultSubscriber subscriber;
  RetryListener(SaveResultSubscriber subscriber) {
    this.subscriber = subscriber;
  }
  @Override public final void onPositiveClick(DialogFragment dialog) {
    ImageSaver.downloadAndSave(subscriber.activity, subscriber.item, subscriber.section);
  }
}
