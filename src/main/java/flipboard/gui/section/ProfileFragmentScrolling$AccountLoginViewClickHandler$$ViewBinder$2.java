/*
 * Click handler for the login button of the anonymous profile layout, attached by
 * AccountLoginViewClickHandler's view binder; each accepted click calls onClickLogin.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class ProfileFragmentScrolling$AccountLoginViewClickHandler$$ViewBinder$2 extends DebouncingOnClickListener {
    final ProfileFragmentScrolling$AccountLoginViewClickHandler$$ViewBinder binder;
    final ProfileFragmentScrolling.AccountLoginViewClickHandler target;

    ProfileFragmentScrolling$AccountLoginViewClickHandler$$ViewBinder$2(ProfileFragmentScrolling$AccountLoginViewClickHandler$$ViewBinder binder, ProfileFragmentScrolling.AccountLoginViewClickHandler profileFragmentScrolling$AccountLoginViewClickHandler) {
        this.binder = binder;
        this.target = profileFragmentScrolling$AccountLoginViewClickHandler;
    }

    @Override
    public final void doClick(View view) {
        // This is reached only for clicks the debouncing base class lets through, so rapid repeat
        // taps do not each start it.
        this.target.onClickLogin();
    }
}
