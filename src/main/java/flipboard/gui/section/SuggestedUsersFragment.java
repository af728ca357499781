/*
 * Shows a tabbed pager of suggested people to follow, with one tab per source name. onCreateView
 * picks the source list from the build flag and from whether the contacts permission is granted.
 * SuggestedUsersPagerAdapter then reads that list and the user id from this fragment, builds one
 * list fragment per tab and caches each in pagerFragments. Create the fragment through newInstance
 * so onCreate finds its arguments, and let onCreateView run before the adapter asks for pages.
 */
package flipboard.gui.section;

import android.Manifest;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.BaseFragment;
import flipboard.app.R;
import flipboard.gui.tabs.SlidingTabLayout;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;

import java.util.Arrays;
import java.util.List;

public final class SuggestedUsersFragment extends BaseFragment {
    /**
     * Page fragments by tab position. The adapter fills it lazily, and it is replaced with an
     * empty cache each time the view is created.
     */
    SparseArray<Fragment> pagerFragments;
    /**
     * Tab order. The adapter uses its size as the page count and its entries to choose each page's
     * content and icon.
     */
    List<String> sourceNames;
    String userId;
    /**
     * Stays zero until the first view is created, so the show event below is sent only once per
     * fragment instance.
     */
    private long lastShownTime = 0;
    private String navFrom;

    public static SuggestedUsersFragment newInstance(String userId, String navFrom) {
        SuggestedUsersFragment fragment = new SuggestedUsersFragment();

        Bundle arguments = new Bundle();
        arguments.putString("argument_user_id", userId);
        arguments.putString("argument_nav_from", navFrom);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was not built through newInstance, and this
        // line would then throw.
        Bundle args = getArguments();
        this.userId = args.getString("argument_user_id");
        this.navFrom = args.getString("argument_nav_from");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (FlipboardManager.isChinaBuild) {
            // A result of 0 is PackageManager.PERMISSION_GRANTED, and only then is the
            // contacts-based tab added.
            if (getActivity().getPackageManager().checkPermission(Manifest.permission.READ_CONTACTS, getActivity().getPackageName()) == 0) {
                this.sourceNames = Arrays.asList("flipboard", "weibo", Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name());
            } else {
                this.sourceNames = Arrays.asList("flipboard", "weibo");
            }
        } else if (getActivity().getPackageManager().checkPermission(Manifest.permission.READ_CONTACTS, getActivity().getPackageName()) == 0) {
            // Without the flag, a granted permission gives five tabs with contacts fourth;
            // otherwise there are four tabs.
            this.sourceNames = Arrays.asList("flipboard", "facebook", "twitter", Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name(), "googleplus");
        } else {
            this.sourceNames = Arrays.asList("flipboard", "facebook", "twitter", "googleplus");
        }
        this.pagerFragments = new SparseArray<>();
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.suggested_users, null);
        ViewPager pager = (ViewPager) layout.findViewById(R.id.suggested_users_pager);
        SuggestedUsersPagerAdapter adapter = new SuggestedUsersPagerAdapter(this, getFragmentManager());
        pager.setAdapter(adapter);
        SlidingTabLayout tabStrip = (SlidingTabLayout) layout.findViewById(R.id.suggested_users_tab_strip);
        tabStrip.setViewPager(0, pager, adapter);
        // If the view is recreated later on the same instance, the time is already nonzero and the
        // event is skipped.
        if (lastShownTime == 0) {
            UsageEvent.create(UsageEvent.EventAction.show_find_friends, UsageEvent.EventCategory.social)
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .submit();
        }
        lastShownTime = SystemClock.elapsedRealtime();
        return layout;
    }
}
