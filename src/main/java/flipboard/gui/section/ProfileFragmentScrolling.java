/*
 * Shows the current user's profile tab. With a Flipboard account it shows a header with account
 * metrics and a grid of the user's magazines; without one it shows an anonymous layout with
 * create-account and login buttons. onCreateView wraps the contents in a FrameLayout kept in
 * container, so refreshProfileView can swap them in place. Metric and magazine clicks arrive
 * through the listener interfaces and are routed to NavigationHelper screens with "profile" as the
 * source.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.BaseVisibleFragment;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.SettingsActivity;
import flipboard.app.R;
import flipboard.gui.DynamicGridAdapter;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.section.component.MagazineGridComponent;
import flipboard.gui.section.component.MagazineGridListener;
import flipboard.gui.section.component.MetricClickListener;
import flipboard.gui.section.header.ConfirmEmailHeaderView;
import flipboard.gui.section.header.ProfileHeaderView;
import flipboard.model.Magazine;
import flipboard.model.Metric;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.CommonUtils;
import flipboard.util.NavigationHelper;

import java.util.List;
import flipboard.activities.LoginActivity;

/** Fragment for showing magazines, profile info, etc. */
public class ProfileFragmentScrolling extends BaseVisibleFragment implements MagazineGridListener, MetricClickListener {

    /**
     * The metric types the header requests; each has a branch in onMetricClick.
     */
    private static final List<String> metricTypes = CommonUtils.listOf("articles", "magazineCount", "follower", "favorite");

    /**
     * Created only when the signed-in layout is inflated; it stays null for a fragment that has
     * shown only the anonymous layout.
     */
    MagazineGridComponent magazineGridComponent;

    /**
     * Both listeners are created with this fragment, registered in onCreate and removed in
     * onDestroy, so they outlive any single view.
     */
    private ProfileAccountListener accountListener = new ProfileAccountListener(this);
    private MagazinesChangedListener userListener = new MagazinesChangedListener(this);

    /**
     * The root returned by onCreateView; its one child is the inflated profile contents, which
     * refreshProfileView replaces.
     */
    FrameLayout container;

    /** Re-inflates the profile contents of the given fragment. */
    static void refreshProfileView(ProfileFragmentScrolling fragment) {
        // The swap itself runs later on the main thread in ProfileFragmentScrolling$1, which
        // re-inflates the contents against this container.
        FlipboardManager.instance.postToMainThread(new ProfileFragmentScrolling$1(fragment));
    }

    public static ProfileFragmentScrolling newInstance() {
        return new ProfileFragmentScrolling();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlipboardManager.instance.addObserver(accountListener);
        FlipboardManager.instance.currentUser.addListener(userListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A FrameLayout made fresh for each view creation lets later refreshes replace its child
        // without replacing the fragment's root view.
        this.container = new FrameLayout(getActivity());
        this.container.addView(inflateProfileView(inflater, this.container));
        return this.container;
    }

    /**
     * Inflate the view for the profile tab based on the user's current status.
     */
    final View inflateProfileView(LayoutInflater layoutInflater, ViewGroup container) {
        View view;
        User user = FlipboardManager.instance.currentUser;
        // The Flipboard-service account decides the layout: if it is present, the signed-in tab is
        // used; if it is null, the anonymous one is.
        Account account = user.getAccountByService("flipboard");
        if (account != null) {
            // Inflated with the container for its layout params but not attached; the caller adds
            // it.
            view = layoutInflater.inflate(R.layout.tab_profile, container, false);
            View headerRoot;
            if (ConfirmEmailHeaderView.shouldPromptConfirmEmail(user)) {
                // Header roots are inflated without a parent because they are handed to the grid
                // as its header view below.
                headerRoot = layoutInflater.inflate(R.layout.tab_profile_header_with_confirm_email, null);
                ConfirmEmailHeaderView confirmEmailView = (ConfirmEmailHeaderView) headerRoot.findViewById(R.id.confirm_email_view);
                confirmEmailView.setActivity((FlipboardActivity) getActivity());
            } else {
                headerRoot = layoutInflater.inflate(R.layout.tab_profile_header, null);
            }
            // Sets headerView and the find-friends and settings listeners from the header; the
            // header layouts must contain all three ids or the binding fails.
            ButterKnife.bind(this, headerRoot);

            FLDynamicGridView grid = (FLDynamicGridView) view.findViewById(R.id.profile_tab_magazine_grid);
            magazineGridComponent = new MagazineGridComponent(grid);
            magazineGridComponent.listener = this;

            // Hide the find friends button if the setting is disabled.
            if (!FlipboardManager.instance.getConfigSetting().EnableSuggestedFollows) {
                headerRoot.findViewById(R.id.find_friends_button).setVisibility(View.GONE);
            }

            magazineGridComponent.gridView.setHeaderView(headerRoot);
        } else {
            // Anonymous account/not logged in.
            view = layoutInflater.inflate(R.layout.tab_profile_anonymous, container, false);
            // The anonymous layout must itself hold header_view, find_friends_button and
            // settings_button for this bind to succeed.
            ButterKnife.bind(this, view);

            // Hide the find friends button if the setting is disabled.
            if (!FlipboardManager.instance.getConfigSetting().EnableSuggestedFollows) {
                view.findViewById(R.id.find_friends_button).setVisibility(View.GONE);
            }

            headerView.setBackgroundColor(Color.WHITE);

            // A separate handler object binds the create and login buttons, and it reaches the
            // activity through the fragment it holds.
            ButterKnife.bind(new ProfileFragmentScrolling.AccountLoginViewClickHandler(this), view);
        }

        // Either branch binds headerView; in the anonymous branch the account is null and is
        // passed on as it is.
        headerView.setOnMetricClickListener(this);
        headerView.bindAccount(account, user.userId);

        if (magazineGridComponent != null) {
            magazineGridComponent.setMagazines(user.getAllMagazines(), true, false);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FlipboardManager.instance.removeObserver(accountListener);
        FlipboardManager.instance.currentUser.removeObserver(userListener);
    }

    @Override
    public final List<String> getMetricTypes() {
        return metricTypes;
    }

    @Override
    public final void onMetricClick(Metric metric) {
        User user = FlipboardManager.instance.currentUser;
        // Metrics do nothing without a Flipboard account.
        if (user.isFlipboardAccountMissing()) {
            return;
        }
        FlipboardActivity activity;
        Account account;
        // Types outside the four cases fall through with no action.
        switch (metric.type) {
            case "articles":
                activity = (FlipboardActivity) getActivity();
                account = FlipboardManager.instance.currentUser.getAccountByService("flipboard");
                NavigationHelper.openSection(activity, new Section(account), "profile");
                break;
            case "follower":
                account = user.getAccountByService("flipboard");
                // Followers and likes open only when the user has an id.
                if (user.userId != null) {
                    NavigationHelper.openFollowers((FlipboardActivity) getActivity(), user.userId, account.getName(), metric.raw, "profile");
                }
                break;
            case "favorite":
                if (user.userId != null) {
                    NavigationHelper.openLikes((FlipboardActivity) getActivity(), user.userId, "profile");
                }
                break;
            case "magazineCount":
                if (magazineGridComponent != null) {
                    FLDynamicGridView gridView = magazineGridComponent.gridView;
                    // With a header view, the target index is columnCount rather than 0; with 3
                    // columns, for example, it scrolls to position 3.
                    int position = DynamicGridAdapter.getHeaderView(gridView.adapter) == null? 0 : gridView.columnCount;
                    gridView.smoothScrollToPositionFromTop(position, 0);
                }
                break;
        }
    }

    /**
     * Set by ProfileFragmentScrolling$$ViewBinder on each bind and cleared by its unbind.
     */
    @Bind(R.id.header_view) protected ProfileHeaderView headerView;

    @OnClick(R.id.find_friends_button) public void onClickFindFriends() {
        NavigationHelper.openFindPeople(getActivity(), FlipboardManager.instance.currentUser.userId, "profile");
    }

    @OnClick(R.id.settings_button) public void onClickSettings() {
        startActivity(new Intent(getActivity(), SettingsActivity.class));
    }

    @Override
    public final void onMagazineSelected(Magazine magazine) {
        NavigationHelper.openMagazine((FlipboardActivity) getActivity(), magazine, "profile");
    }

    @Override
    public final void onCreateNewMagazine() {
        // 19632 is the request code that ProfileFragmentScrolling$2 checks before it scrolls the
        // grid to the top on RESULT_OK.
        NavigationHelper.openCreateMagazine((FlipboardActivity) getActivity(), "profile", false, null, null, 19632, new ProfileFragmentScrolling$2(this));
    }

    /**
     * Holds the create-account and login click targets of the anonymous layout, which are bound
     * separately from the fragment.
     */
    public static class AccountLoginViewClickHandler {
        final ProfileFragmentScrolling owner;

        protected AccountLoginViewClickHandler(ProfileFragmentScrolling owner) {
            super();
            this.owner = owner;
        }

        @OnClick({2131886442}) public void onClickCreateAccount() {
            NavigationHelper.openCreateAccount(this.owner.getActivity(), "profile");
        }

        @OnClick({2131886443}) public void onClickLogin() {
            this.owner.startActivity(new Intent(this.owner.getActivity(), LoginActivity.class));
        }
    }
}
