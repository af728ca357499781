/*
 * Posts the post-reset runnable, ComposeFragmentClosure13, to the main thread for the compose post
 * field. getView() must not be null here, since the field is looked up at once.
 */
package flipboard.activities;

import android.widget.TextView;

import flipboard.app.R;

final class ComposeFragmentClosure6 implements Runnable {
    final ComposeFragment fragment;

    ComposeFragmentClosure6(ComposeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.flipboardManager.runOnMainThread(new ComposeFragmentClosure13(this.fragment, (TextView) this.fragment.getView().findViewById(R.id.compose_post)));
    }
}
