package flipboard.gui.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Callback interface for users of the {@link SimpleDialogFragment} class
 */
public interface DialogListener {

	/**
	 * Handle when the user selects the positive button.
	 *
	 * @param dialog to get more information about the dialog
	 */
	void onPositiveClick(DialogFragment dialog);

	/**
	 * Handle when the user selects the button labelled with the neutral text.
	 *
	 * @param dialog to get more information about the dialog
	 */
	void onNeutralClick(DialogFragment dialog);

	/**
	 * Handle when the user selects the button labelled with the negative text.
	 */
	void onNegativeClick();

	/**
	 * Handle when the user selects an item from the list.
	 *
	 * @param item to get more information about the dialog
	 * @param which the index of the selected item
	 */
	void onItemSelected(DialogFragment item, int which);

	/** Handle a user canceling the dialog */
	void onCancel(DialogFragment dialog);

	/** Handle a dismiss of the dialog */
	void onDismiss(DialogFragment dialog);
}
