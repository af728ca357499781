/*
 * Puts each shortened link string it receives into the short-URL text view, replacing what was
 * shown.
 */
package flipboard.activities;

import android.widget.TextView;

import rx.functions.Action1;

final class ComposeFragmentClosure2 implements Action1 {
    final ComposeFragment fragment;
    final TextView shortUrlText;

    ComposeFragmentClosure2(ComposeFragment fragment, TextView shortUrlText) {
        this.fragment = fragment;
        this.shortUrlText = shortUrlText;
    }

    @Override
    public final void call(Object obj) {
        String shortenedLink = (String) obj;
        this.shortUrlText.setText(shortenedLink);
    }
}
