/*
 * Turns the owning UserListFragment's items into a sticky-header list of user rows. While the
 * fragment reports more to fetch, one extra loading row is added after the items. Each position
 * maps to a FeedSectionLink, or to null past the end. getItemViewType chooses one of three rows: a
 * user row with a follow button, a follower-count text row for links whose subhead is
 * "magazineFollowerCount", or the loading row. Rows are grouped under headers by the hash of their
 * subhead, and the header text depends on the fragment's follow list type.
 */
package flipboard.gui.section;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.gui.TextHost;
import flipboard.gui.UsernameTextView;
import flipboard.model.ConfigService;
import flipboard.model.FeedSectionLink;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.Format;
import flipboard.util.ImageLoader;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

final class FollowListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * The owning fragment is read directly on every call and nothing is copied, so the adapter
     * always reflects the fragment's current items and flags.
     */
    final UserListFragment fragment;
    /**
     * Both margins are resolved once in the constructor and used only as header padding.
     */
    private final int marginSmall;
    private final int margin;

    FollowListAdapter(UserListFragment f) {
        this.marginSmall = FlipboardManager.instance.context.getResources().getDimensionPixelSize(R.dimen.container_margin_small);
        this.margin = FlipboardManager.instance.context.getResources().getDimensionPixelSize(R.dimen.container_margin);
        this.fragment = f;
    }

    public final Object getItem(int position) {
        return getLink(position);
    }

    /**
     * For example, 10 items with hasMore set give 11 rows, and position 10 is the loading row.
     */
    public final int getCount() {
        int size = fragment.items.size();
        if (fragment.hasMore) {
            return size + 1;
        } else {
            return size;
        }
    }

    /**
     * Returns null for the extra loading position, so callers must either check for null or stay
     * within the item range.
     */
    private FeedSectionLink getLink(int position) {
        if (position < fragment.items.size()) {
            return fragment.items.get(position);
        } else {
            return null;
        }
    }

    /**
     * The position serves as the id, so ids don't follow an item when the list shifts.
     */
    public final long getItemId(int i) {
        return i;
    }

    /**
     * The types are 0 for a user row, 1 for the loading row and 2 for the follower-count row. This
     * count must cover every value getItemViewType returns, or recycled views would get the wrong
     * layout.
     */
    public final int getViewTypeCount() {
        return 3;
    }

    public final int getItemViewType(int position) {
        if (position < fragment.items.size()) {
            FeedSectionLink link = getLink(position);
            // Calling equals on the constant keeps a null subhead safe; such a link falls back to
            // a user row.
            if ("magazineFollowerCount".equals(link.subhead)) {
                return 2;
            }
            return 0;
        }
        return 1;
    }

    /**
     * Only the loading row is disabled, so it can't be tapped.
     */
    public final boolean isEnabled(int position) {
        return position < fragment.items.size();
    }

    public final View getView(final int position, View v, ViewGroup parent) {
        final int type = getItemViewType(position);
        // User rows keep their child views in a holder stored as the view tag, so a recycled row
        // skips findViewById.
        if (type == 0) {
            final UserItemHolder holder;
            if (v == null) {
                v = View.inflate(parent.getContext(), R.layout.user_row, null);
                holder = new UserItemHolder();
                holder.usernameView = (UsernameTextView) v.findViewById(R.id.title);
                holder.descriptionView = (TextHost) v.findViewById(R.id.description);
                holder.avatarImage = (ImageView) v.findViewById(R.id.avatar_image);
                holder.container = (ViewGroup) v.findViewById(R.id.button_container);
                holder.followButton = (FollowButton) v.findViewById(R.id.follow_button);
                holder.followButton.setInverted(false);
                // A tap on the button container is forwarded to whichever of the follow or
                // following buttons is visible; if neither is visible, the tap does nothing.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (holder.followButton.followButton.getVisibility() == View.VISIBLE) {
                            holder.followButton.followButton.performClick();
                        } else if (holder.followButton.followingButton.getVisibility() == View.VISIBLE) {
                            holder.followButton.followingButton.performClick();
                        }
                    }
                });
                v.setTag(holder);
            } else {
                holder = (UserItemHolder) v.getTag();
            }
            // This is non-null, because type 0 is only returned for positions inside the item
            // list.
            final FeedSectionLink sectionLink = getLink(position);
            UserListFragment fragment = this.fragment;
            holder.usernameView.setText(sectionLink.title);
            holder.usernameView.setVerifiedType(sectionLink.verifiedType);
            // A blank description is hidden explicitly so that a recycled row doesn't keep the
            // previous row's text.
            if (!CommonUtils.isBlank(sectionLink.description)) {
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.descriptionView.setText(sectionLink.description);
            } else {
                holder.descriptionView.setVisibility(View.GONE);
            }
            ImageLoader.with(holder.avatarImage.getContext()).circleCrop().placeholder(R.drawable.avatar_default).load(sectionLink.image).into(holder.avatarImage);
            holder.followButton.setSectionLink(sectionLink);
            holder.followButton.setFrom(fragment.listName);
        } else if (type == 2) {
            if (v == null) {
                v = View.inflate(parent.getContext(), R.layout.user_row_follower_count, null);
            }

            UserListFragment fragment = this.fragment;
            String text;
            // The wording depends on whether the list belongs to the signed-in user or to someone
            // else.
            if (fragment.userId.equals(FlipboardManager.instance.currentUser.userId)) {
                // A followingCount of exactly 1 selects the singular string; any other value,
                // including 0, uses the plural format with the count.
                if (fragment.followingCount == 1) {
                    text = FlipboardApplication.instance.getString(R.string.follower_list_magazine_my_followers_singular);
                } else {
                    text = Format.format(FlipboardApplication.instance.getString(R.string.follower_list_magazine_my_followers_plural_format), fragment.followingCount);
                }
            } else {
                if (fragment.followingCount == 1) {
                    text = Format.format(FlipboardApplication.instance.getString(R.string.follower_list_magazine_other_followers_singular_format), fragment.userFullName);
                } else {
                    text = Format.format(FlipboardApplication.instance.getString(R.string.follower_list_magazine_other_followers_plural_format), fragment.followingCount, fragment.userFullName);
                }
            }
            ((TextView)v).setText(text);
        } else {
            // Any other type is the loading row, which needs no binding.
            if (v == null) {
                v = View.inflate(parent.getContext(), R.layout.content_drawer_row_loading, null);
            }
        }

        return v;
    }

    @Override
    public final View getHeaderView(int position, View v, ViewGroup parent) {
        ItemTextHolder holder;
        if (v == null) {
            holder = new ItemTextHolder();
            v = View.inflate(parent.getContext(), R.layout.sticky_content_drawer_row_header, null);
            holder.textView = (FLTextView) v.findViewById(R.id.title);
            // Padding is applied only when the view is inflated; recycled headers keep it.
            holder.textView.setPadding(margin, marginSmall, margin, marginSmall);
            v.setTag(holder);
        } else {
            holder = (ItemTextHolder) v.getTag();
        }
        // For suggested followers on "flipboard", the header shows the row's own subhead when it
        // has one, or a default header otherwise. Other services get a header formatted with the
        // service's display name.
        if (fragment.followListType == Flap.FollowListType.SUGGESTED_FOLLOWERS) {
            ConfigService service = FlipboardManager.instance.getConfigService(fragment.serviceId);
            if ("flipboard".equals(fragment.serviceId)) {
                if (getLink(position) != null && getLink(position).subhead != null) {
                    holder.textView.setText(getLink(position).subhead);
                } else {
                    holder.textView.setText(FlipboardApplication.instance.getString(R.string.find_friends_suggested_friends_header));
                }
            } else {
                String message = Format.format(FlipboardApplication.instance.getString(R.string.find_friends_social_network_results_header_format), service.displayName());
                holder.textView.setText(message);
            }
        } else if (fragment.followListType == Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL) {
            holder.textView.setText(FlipboardApplication.instance.getString(R.string.find_friends_address_book_results_header));
        } else if (fragment.followListType == Flap.FollowListType.FOLLOWING) {
            holder.textView.setText(FlipboardApplication.instance.getString(R.string.following_title));
        } else if (fragment.followListType == Flap.FollowListType.FOLLOWERS) {
            String text;
            // This compares the header id with the marker's hash. Rows whose subhead is
            // "magazineFollowerCount" get the magazine header; all others get the profile header
            // with followerCount.
            if (getHeaderId(position) == "magazineFollowerCount".hashCode()) {
                text = FlipboardApplication.instance.getString(R.string.follower_list_magazine);
            } else {
                text = Format.format(FlipboardApplication.instance.getString(R.string.follower_list_profile_format), fragment.followerCount);
            }
            holder.textView.setText(text);
        }

        return v;
    }

    @Override
    public final long getHeaderId(int position) {
        FeedSectionLink link = getLink(position);
        if (link != null && link.subhead != null) {
            return link.subhead.hashCode();
        } else {
            return 0;
        }
    }
}
