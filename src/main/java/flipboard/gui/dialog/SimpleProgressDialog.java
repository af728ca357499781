/*
 * Shows a label with a determinate progress bar scaled 0 to 100 and tinted white. Callers push
 * updates through setProgress, and the back key can cancel it.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.util.ColorUtils;

public final class SimpleProgressDialog extends Dialog {
    private final ProgressBar progressBar;

    public SimpleProgressDialog(Context context, String label) {
        super(context, R.style.ProgressDialog);
        setContentView(R.layout.progress_bar_layout);
        ((TextView) findViewById(R.id.text)).setText(label);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setMax(100);
        progressBar.setIndeterminate(false);

        progressBar.getProgressDrawable().setColorFilter(ColorUtils.getColorFilter(0xFFFFFFFF));

        setCancelable(true);
    }

    /**
     * Values are out of 100, so 50 fills half the bar; ProgressBar clamps values outside 0 to 100.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
