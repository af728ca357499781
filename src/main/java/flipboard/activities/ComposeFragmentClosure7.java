/*
 * Sends the composed message when the view is clicked, by calling the fragment's send().
 */
package flipboard.activities;

import android.view.View;

final class ComposeFragmentClosure7 implements View.OnClickListener {
    final ComposeFragment fragment;

    ComposeFragmentClosure7(ComposeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.send();
    }
}
