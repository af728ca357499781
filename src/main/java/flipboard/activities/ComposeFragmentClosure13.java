/*
 * Clears the compose post and its link state: the link is marked unchanged and the shortened link
 * and link URL are dropped.
 */
package flipboard.activities;

import android.widget.TextView;

final class ComposeFragmentClosure13 implements Runnable {
    final ComposeFragment fragment;
    final TextView postView;

    ComposeFragmentClosure13(ComposeFragment fragment, TextView postView) {
        this.fragment = fragment;
        this.postView = postView;
    }

    @Override
    public final void run() {
        this.postView.setText("");
        this.fragment.linkChanged = false;
        ComposeFragment.clearShortenedLink(this.fragment);
        this.fragment.linkUrl = null;
        // The preview is redrawn last, so it sees linkUrl already set to null.
        this.fragment.updateLinkPreview(this.fragment.getView());
    }
}
