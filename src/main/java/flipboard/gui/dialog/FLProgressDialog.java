package flipboard.gui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.ColorUtils;
import flipboard.util.Log;

public final class FLProgressDialog extends Dialog {
	private final TextView messageView;
	/**
	 * -1 means "not set" for each of these offsets and for gravity.
	 */
	protected int yOffset = -1, xOffset = -1, gravity = -1;
	final ImageButton dismissButton;

	/**
	 * Instantiates a new FLProgressDialog with the text for that dialog built from a string resource.
	 *
	 * @param messageResourceId the resource ID of the message
	 */
	public FLProgressDialog(Activity parent, int messageResourceId) {
		this(parent, parent.getResources().getString(messageResourceId));
	}

	/** Instantiates a new FLProgressDialog with  a given message */
	public FLProgressDialog(Activity parent, String message) {
		super(parent, R.style.ProgressDialog);
		setContentView(R.layout.progress_layout);
		messageView = (TextView) findViewById(R.id.text);
		setMessage(message);
		dismissButton = (ImageButton) findViewById(R.id.dimiss_button);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Tint the indeterminate drawable on API 21 and up
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
			Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
			indeterminateDrawable.setColorFilter(ColorUtils.getColorFilter(0xFFFFFFFF));
		}
		setCancelable(true);
	}

	/** Allows updating the text in a progress dialog. */
	public void setMessage(String text) {
		messageView.setText(text);
	}

	/**
	 * Shows the progress dialog on the main thread
	 */
	@Override
	public final void show() {
		// show() may be called from any thread; the actual show is posted to the main thread.
		FlipboardManager.instance.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					FLProgressDialog.super.show();
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					if (yOffset == -1) {
						WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
						int height = wm.getDefaultDisplay().getHeight();
						// With no y offset set, the dialog is raised by a quarter of the display
						// height, e.g. -480 on a 1920-pixel display.
						lp.y = -height / 4;
					} else {
						lp.y = yOffset;
					}

					if (xOffset != -1) {
						lp.x = xOffset;
					}
					if (gravity != -1) {
						lp.gravity = gravity;
					}
					getWindow().setAttributes(lp);
				} catch (IllegalStateException | WindowManager.BadTokenException e) {
					Log.main.debug("%-E", e);
				}
			}
		});
	}
}
