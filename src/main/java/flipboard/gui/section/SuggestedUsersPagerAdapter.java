/*
 * Supplies the suggested-user pages for SuggestedUsersFragment, reading the owner's sourceNames
 * for page count, content and icon. Each created page is cached in the owner's pagerFragments, so
 * a position is built only once per view creation. Each page is a UserListFragment whose arguments
 * say which user and which suggestion list to load.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import flipboard.app.R;
import flipboard.gui.tabs.FragmentTabAdapter;
import flipboard.service.Flap;

final class SuggestedUsersPagerAdapter extends FragmentTabAdapter {
    final SuggestedUsersFragment owner;

    SuggestedUsersPagerAdapter(SuggestedUsersFragment suggestedUsersFragment, FragmentManager fm) {
        super(fm);
        this.owner = suggestedUsersFragment;
    }

    @Override
    public final Fragment getItem(int position) {
        // A cached page is returned as it is, so its arguments stay fixed from its first creation.
        Fragment res = this.owner.pagerFragments.get(position);
        if (res != null) {
            return res;
        }
        UserListFragment fragment = new UserListFragment();
        Bundle args = new Bundle();
        args.putString("uid", this.owner.userId);
        String source = this.owner.sourceNames.get(position);
        // The contacts source is a list type of its own and gets no serviceId. Any other name is
        // passed as the serviceId of the general suggestion list; for example, the first tab gets
        // listType SUGGESTED_FOLLOWERS and serviceId "flipboard".
        if (source.equals(Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name())) {
            args.putString("listType", Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name());
        } else {
            args.putString("listType", Flap.FollowListType.SUGGESTED_FOLLOWERS.name());
            args.putString("serviceId", source);
        }
        fragment.setArguments(args);
        this.owner.pagerFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public final int getCount() {
        return this.owner.sourceNames.size();
    }

    @Override
    public final int getPageIcon(int position) {
        String sourceName = this.owner.sourceNames.get(position);
        if ("flipboard".equals(sourceName)) {
            return R.drawable.find_friends_flipboard;
        }
        if ("facebook".equals(sourceName)) {
            return R.drawable.find_friends_fb;
        }
        if ("twitter".equals(sourceName)) {
            return R.drawable.find_friends_twitter;
        }
        if (Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name().equals(sourceName)) {
            return R.drawable.find_friends_contacts;
        }
        if ("googleplus".equals(sourceName)) {
            return R.drawable.find_friends_google;
        }
        if ("weibo".equals(sourceName)) {
            return R.drawable.find_friends_weibo;
        }
        // A name with no matching icon yields 0, meaning no drawable resource.
        return 0;
    }
}
