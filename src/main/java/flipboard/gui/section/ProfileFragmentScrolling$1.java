/*
 * Replaces the fragment's displayed profile contents with a freshly inflated view;
 * refreshProfileView posts it to the main thread.
 */
package flipboard.gui.section;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

final class ProfileFragmentScrolling$1 implements Runnable {
    final ProfileFragmentScrolling fragment;

    ProfileFragmentScrolling$1(ProfileFragmentScrolling fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        FragmentActivity activity = this.fragment.getActivity();
        // Skipped once the fragment is detached, because getActivity then returns null.
        if (activity != null) {
            View contents = this.fragment.inflateProfileView(LayoutInflater.from(activity), this.fragment.container);
            // Clearing first keeps exactly one child in the container.
            this.fragment.container.removeAllViews();
            this.fragment.container.addView(contents);
        }
    }
}
