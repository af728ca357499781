package flipboard.gui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageTracker;
import flipboard.util.FlipboardUtil;

/**
 * Base class for the app's dialog fragments.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    public boolean cancelableOnTouchOutside = true;//set this to false if you want your dialog to stay open on touch outside
	public DialogListener listener;
	public String message;
	public boolean attached;

	/**
	 * Instantiates a new dialog fragment
	 */
	public BaseDialogFragment() {
		super();
		// Keep the fragment instance across configuration changes
		setRetainInstance(true);
	}

	/**
	 * Set the dialog's alert message.
	 * @param resId the resource ID of the message to show
	 */
	public final void setMessage(int resId) {
		message = FlipboardApplication.instance.getString(resId);
	}

	/**
	 * Shows the dialog to the user if the activity is present and its fragments are resumed.
	 *
	 * @param activity the activity parent to add to.
	 * @param tag string to add to the activity.
	 */
	public final void showIfActive(FlipboardActivity activity, String tag) {
		if (activity != null && activity.fragmentsResumed) {
			// Skipped silently when the activity is null or its fragments are not resumed, which
			// avoids showing after state save.
			show(activity.getSupportFragmentManager(), tag);
		}
	}

	/**
	 * Shows the dialog; a failure is rethrown in debug builds and reported otherwise.
	 *
	 * @param manager a {@link FragmentManager}
	 * @param tag a string identifier for the dialog
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		FlipboardUtil.assertUiThread("FLDialogFragment:show");
		try {
			super.show(manager, tag);
		} catch (RuntimeException ex) {
			// Failures are ignored when manager.isDestroyed() is true; otherwise they are rethrown in debug
			// builds and tracked as usage events otherwise.
			if (!manager.isDestroyed()) {
				if (FlipboardManager.instance.isDebug) {
					throw ex;
				} else {
					UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "exception_showing_dialog_" + tag);
				}
			}
		}
	}

	@Override
	public void dismiss() {
		// Every dismiss goes through the state-loss variant, so it is safe to call after
		// onSaveInstanceState.
		dismissAllowingStateLoss();
	}

	@Override
	public void dismissAllowingStateLoss() {
		FlipboardUtil.assertUiThread("FLDialogFragment:dismissAllowingStateLoss");
		// Without an attached activity the dismiss does nothing.
		if ((FlipboardActivity) getActivity() != null) {
			super.dismissAllowingStateLoss();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (listener != null) {
			listener.onCancel(this);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (listener != null) {
			listener.onDismiss(this);
		}
	}

	@Override
	public void onDestroyView() {
		// Detach the dismiss listener from a retained dialog
		if (getDialog() != null && getRetainInstance())
			getDialog().setOnDismissListener(null);
		super.onDestroyView();
	}

	/**
	 * We override this to be able to tag every intent launch dialogs make.
	 */
	@Override
	public void startActivity(Intent intent) {
		// Every activity started from a dialog carries this extra.
		intent.putExtra("launched_by_flipboard_activity", true);
		super.startActivity(intent);
	}

	/**
	 * Same as startActivity.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		intent.putExtra("launched_by_flipboard_activity", true);
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * Marks the fragment as attached.
	 */
	@Override
	public void onAttach(Activity activity) {
		attached = true;
		super.onAttach(activity);
	}

	/**
	 * Marks the fragment as detached.
	 */
	@Override
	public void onDetach() {
		attached = false;
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FlipboardApplication.clearLeakWatches();
	}
}
