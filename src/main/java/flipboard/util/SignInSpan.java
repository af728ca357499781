/*
 * Text span that forwards clicks to an optional View.OnClickListener and draws without an
 * underline.
 */
package flipboard.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public final class SignInSpan extends ClickableSpan {
    final android.view.View.OnClickListener listener;

    public SignInSpan(android.view.View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        // super is not called, so the paint keeps its own color instead of the link color.
        ds.setUnderlineText(false);
    }
}
