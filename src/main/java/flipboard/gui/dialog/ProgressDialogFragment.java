package flipboard.gui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

/** Used for showing a dialog with a spinning progress icon. */
public final class ProgressDialogFragment extends BaseDialogFragment {
	/** Whether to show a dismiss button on the ProgressDialog. */
	public boolean showDismissButton;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final FLProgressDialog progressDialog = new FLProgressDialog(getActivity(), message);
		if (showDismissButton) {
			progressDialog.dismissButton.setVisibility(View.VISIBLE);
			progressDialog.dismissButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// cancel() rather than dismiss(), so cancel listeners such as
					// BaseDialogFragment.onCancel run.
					progressDialog.cancel();
				}
			});
		}

		progressDialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
		return progressDialog;
	}
}
