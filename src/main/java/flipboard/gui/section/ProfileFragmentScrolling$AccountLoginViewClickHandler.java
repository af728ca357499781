package flipboard.gui.section;

import android.content.Intent;

import butterknife.OnClick;

import flipboard.activities.LoginActivity;
import flipboard.util.NavigationHelper;

/**
 * Holds the anonymous profile's button handlers apart from the fragment, so the fragment's own
 * binder never looks for these buttons.
 */
public class ProfileFragmentScrolling$AccountLoginViewClickHandler {
    final ProfileFragmentScrolling owner;

    protected ProfileFragmentScrolling$AccountLoginViewClickHandler(ProfileFragmentScrolling owner) {
        super();
        this.owner = owner;
    }

    /**
     * The numeric IDs here must match create_button and login_button used by the binder.
     */
    @OnClick({2131886442}) public void onClickCreateAccount() {
        NavigationHelper.openCreateAccount(this.owner.getActivity(), "profile");
    }

    @OnClick({2131886443}) public void onClickLogin() {
        this.owner.startActivity(new Intent(this.owner.getActivity(), LoginActivity.class));
    }
}
