/*
 * Subscriber for flipping an item into a magazine. Each result marks in preferences that the user
 * has flipped into a magazine and shows a success toast naming it; completion returns RESULT_OK
 * and finishes the activity. An error shows a failure toast, with an offline message when the
 * network manager reports no connection and a generic one otherwise.
 */
package flipboard.util;

import android.app.Activity;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.ProgressToast;
import flipboard.io.NetworkManager;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.rx.SimpleSubscriber;

final class FlipboardUtilClosure2 extends SimpleSubscriber {

	final FlipboardActivity activity;
	final Magazine magazine;

	FlipboardUtilClosure2(FlipboardActivity activity, Magazine magazine) {
		this.activity = activity;
		this.magazine = magazine;
	}

	@Override
	public final void onNext(Object result) {
		FlipboardManager.instance.preferences.edit().putBoolean("hasFlippedIntoMagazine", true).apply();
		ProgressToast.showSuccess(activity,
				String.format(activity.getApplicationContext().getString(R.string.flipped_into_format), magazine.title));
	}

	@Override
	public final void onCompleted() {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	@Override
	public final void onError(Throwable e) {
		String error;
		if (!NetworkManager.instance.isOnline()) {
			error = activity.getString(R.string.flip_error_offline);
		} else {
			error = activity.getString(R.string.flip_error_generic);
		}
		activity.getToast().showWithIcon(R.drawable.progress_fail, error);
	}
}
