package flipboard.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

/**
 * Dialog builder that forwards button clicks to {@link DialogInterface.OnClickListener}s
 * and builds a {@link FLMaterialDialog}.
 */
public final class FLMaterialDialogBuilder extends MaterialDialog.Builder {

	/**
	 * These are set by AlertBuilder and read only in build(); a null listener falls back to the
	 * dismiss behaviour below.
	 */
	DialogInterface.OnClickListener positiveListener = null;
	DialogInterface.OnClickListener negativeListener = null;
	DialogInterface.OnClickListener neutralListener = null;

	public FLMaterialDialogBuilder(Context context) {
		super(context);
		typeface(FlipboardManager.instance.medium, FlipboardManager.instance.normal);
		// Link blue is the default for two button colors; callers may override it after
		// construction.
		positiveColor(context.getResources().getColor(R.color.link_blue));
		negativeColor(context.getResources().getColor(R.color.link_blue));
	}

	/**
	 * Builds the dialog, hooking up the button listeners if any were set.
	 *
	 * @return the built FLMaterialDialog
	 */
	public FLMaterialDialog build() {
		// The button callback is installed only if at least one listener was set. Otherwise the
		// library's default handling stays.
		if (positiveListener != null || negativeListener != null || neutralListener != null) {
			callback(new MaterialDialog.ButtonCallback() {
				@Override
				public void onPositive(MaterialDialog dialog) {
					if (positiveListener != null) {
						positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					} else {
						// When autoDismiss is false, a button without a listener
						// still dismisses the dialog.
						if (!autoDismiss) {
							dialog.dismiss();
						}
					}
				}

				@Override
				public void onNegative(MaterialDialog dialog) {
					if (negativeListener != null) {
						negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					} else {
						if (!autoDismiss) {
							dialog.dismiss();
						}
					}
				}

				@Override
				public void onNeutral(MaterialDialog dialog) {
					if (neutralListener != null) {
						neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
					} else {
						if (!autoDismiss) {
							dialog.dismiss();
						}
					}
				}
			});
		}

		// Builder settings changed after this call do not affect the returned dialog.
		return new FLMaterialDialog(this);
	}
}
