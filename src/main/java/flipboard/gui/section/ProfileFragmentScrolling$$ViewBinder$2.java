/*
 * Click handler for the settings button, attached by ProfileFragmentScrolling$$ViewBinder; each
 * accepted click calls the fragment's onClickSettings.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class ProfileFragmentScrolling$$ViewBinder$2 extends DebouncingOnClickListener {
    final ProfileFragmentScrolling$$ViewBinder binder;
    final ProfileFragmentScrolling target;

    ProfileFragmentScrolling$$ViewBinder$2(ProfileFragmentScrolling$$ViewBinder binder, ProfileFragmentScrolling profileFragmentScrolling) {
        this.binder = binder;
        this.target = profileFragmentScrolling;
    }

    @Override
    public final void doClick(View view) {
        // This runs only when the debouncing base class lets the click through.
        this.target.onClickSettings();
    }
}
