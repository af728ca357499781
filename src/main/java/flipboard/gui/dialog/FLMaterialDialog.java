/*
 * A MaterialDialog, created by FLMaterialDialogBuilder.build(), that is always cancelable and
 * whose window can take focus. A static helper converts Android gravity constants for title
 * alignment.
 */
package flipboard.gui.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import flipboard.service.FlipboardManager;

public final class FLMaterialDialog extends MaterialDialog {

	/** Maps a {@link Gravity} value to the matching {@link GravityEnum}. */
	static GravityEnum getGravityEnum(int gravity) {
		// Only START, END, CENTER and CENTER_HORIZONTAL are mapped; Gravity.LEFT has a different
		// value from START and lands in default.
		switch (gravity) {
			case Gravity.START:
				return GravityEnum.START;
			case Gravity.END:
				return GravityEnum.END;
			case Gravity.CENTER:
			case Gravity.CENTER_HORIZONTAL:
				return GravityEnum.CENTER;
			default:
				if (FlipboardManager.instance.isDebug) {
					throw new RuntimeException("Invalid gravity");
				} else {
					Log.e("FLAlertDialog", "Invalid gravity param");
					return GravityEnum.START;
				}
		}
	}

	protected FLMaterialDialog(FLMaterialDialogBuilder builder) {
		super(builder);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		// Clearing both flags lets text fields in the dialog take focus and bring up the soft
		// keyboard.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
			| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}
}
