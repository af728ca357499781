/*
 * Adapts a ClickableSpan into a View.OnClickListener by forwarding each view click to the span's
 * onClick.
 */
package flipboard.util;

import android.text.style.ClickableSpan;
import android.view.View;

public final class SignInClickListener implements View.OnClickListener {
    final ClickableSpan span;

    public SignInClickListener(ClickableSpan span) {
        this.span = span;
    }

    @Override
    public final void onClick(View view) {
        span.onClick(view);
    }
}
