/*
 * Shows an editable text field in a SimpleDialogFragment dialog. onCreateDialog inflates the
 * field's layout and hands it to the parent as its custom view. It then lets the parent build the
 * dialog and applies the public settings to the field. Callers set those fields before the dialog
 * is created, and editText is usable only while the view exists.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.rengwuxian.materialedittext.validation.METValidator;

import flipboard.app.R;
import flipboard.gui.FLEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper helper class used for showing a dialog containing an edit text
 */
public final class EditTextDialog extends SimpleDialogFragment {
	public FLEditText editText = null;

	// Values to set for the edit text
	public int inputType = -1;
	public int maxCharacters = -1;
	public boolean singleLine = false;
	public CharSequence text = null;
	public CharSequence hint = null;
	public List<METValidator> textValidators = new ArrayList<>();
	public int maxLines = -1;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
		editText = (FLEditText) view.findViewById(R.id.edit_text);
		// Assigned before the parent builds, so it becomes the dialog's custom view; a set
		// layoutResId or customViewFactory would replace it.
		this.view = view;

		FLMaterialDialog dialog = (FLMaterialDialog) super.onCreateDialog(savedInstanceState);
		if (inputType != -1) {
			editText.setRawInputType(inputType);
		}
		if (maxCharacters != -1) {
			editText.setMaxCharacters(maxCharacters);
		}
		editText.setSingleLine(singleLine);
		if (hint != null) {
			editText.setHint(hint);
		}
		if (text != null) {
			editText.setText(text);
			// Puts the cursor after the last prefilled character.
			editText.setSelection(text.length());
		}
		if (!textValidators.isEmpty()) {
			for (METValidator validator : textValidators) {
				editText.addValidator(validator);
			}
		}
		if (maxLines != -1) {
			editText.setMaxLines(maxLines);
		}

		return dialog;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		editText = null;
	}
}
