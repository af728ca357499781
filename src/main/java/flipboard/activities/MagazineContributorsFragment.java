/*
 * Shows a magazine section's people as a list: a header, the owner, a member-count header, then
 * each member, with removal only for the owner and an undo step. onCreate finds the section from
 * the id in the arguments and sets canEdit. onCreateView builds the adapter from that section. The
 * options menu reads the adapter's row count. A removal is held in pendingRemoval while the undo
 * snackbar shows, and commitPendingRemoval sends it when the snackbar callback fires or the
 * fragment pauses.
 */
package flipboard.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nispok.snackbar.Snackbar;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.Commentary;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.SectionUpdater;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import flipboard.app.FlipboardApplication;
import flipboard.model.FeedItem;
import flipboard.toolbox.Format;
import flipboard.util.ImageLoader;
import java.util.ArrayList;
import java.util.List;
import flipboard.gui.TextHost;
import flipboard.gui.FLMediaView;
import flipboard.gui.FollowButton;
import flipboard.model.FeedSectionLink;
import flipboard.util.SocialHelper;

public class MagazineContributorsFragment extends BaseFragment {
    /**
     * The section id goes into the arguments under "extra_section_id", and onCreate reads it back
     * from there, so the fragment must be made through this method or getArguments() is null in
     * onCreate.
     */
    public static MagazineContributorsFragment newInstance(String sectionId) {
        MagazineContributorsFragment magazineContributorsFragment = new MagazineContributorsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_section_id", sectionId);
        magazineContributorsFragment.setArguments(bundle);
        return magazineContributorsFragment;
    }

    @Bind({R.id.magazine_contributors_list})
    ListView contributorsListView;
    MagazineContributorsFragment.ContributorsAdapter adapter;
    boolean canEdit;
    Commentary pendingRemoval;
    Section section;
    @Bind({R.id.toolbar})
    FLToolbar toolbar;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        // A null result from getSectionById would make the isOwnedBy call on the next line throw.
        this.section = FlipboardManager.instance.currentUser.findSection(getArguments().getString("extra_section_id"));
        // canEdit controls whether the invite menu item stays and whether a long press on a member
        // offers removal.
        this.canEdit = this.section.isOwnedBy(FlipboardManager.instance.currentUser);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View view = layoutInflater.inflate(R.layout.magazine_contributors, viewGroup, false);
        ButterKnife.bind(this, view);
        this.toolbar.setTitle(R.string.manage_people_title);
        // onCreateOptionsMenu reads adapter.getCount(), so this adapter must exist before the menu
        // is built.
        this.adapter = new MagazineContributorsFragment.ContributorsAdapter(this);
        this.adapter.bindSection(this.section);
        this.contributorsListView.setAdapter(this.adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        ((FlipboardActivity) getActivity()).setSupportActionBar(this.toolbar);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends any chance to undo, so a held removal is sent now instead of
        // being dropped.
        commitPendingRemoval();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.contributors, menu);
        if (!this.canEdit) {
            menu.removeItem(R.id.menu_invite_contributors);
        }
        // The count includes the two headers and the owner row, so 7 members give 3 + 7 = 10 rows
        // and the search item is kept, while 6 members give 9 rows and it is removed.
        if (this.adapter.getCount() < 10) {
            menu.removeItem(R.id.menu_search);
        } else {
            MenuItem searchItem = menu.findItem(R.id.menu_search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            searchView.setOnQueryTextListener(new MagazineContributorsFragment$1(this));
            // When the search field loses focus, this listener collapses the item and clears the
            // query.
            searchView.setOnQueryTextFocusChangeListener(new MagazineContributorsFragment$2(this, searchItem, searchView));
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_invite_contributors:
                // The menu item is handled without returning early, so super.onOptionsItemSelected
                // still runs and its result is returned.
                SectionUpdater.shareSection((FlipboardActivity) getActivity(), this.section, true, "magazine_contributors");
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    // Sends the removal that was held back while the undo snackbar was showing.
    final void commitPendingRemoval() {
        if (this.pendingRemoval != null) {
            Commentary commentary = this.pendingRemoval;
            // The field is cleared before posting, so a second call, for example from onPause
            // after the snackbar callback, finds null and does not send the same removal twice.
            this.pendingRemoval = null;
            // MagazineContributorsFragment$6 handles the result and rebuilds the list from the
            // section if the post fails.
            this.section.postComment(this.section.tocSection.magazineTarget, commentary, new MagazineContributorsFragment$6(this));
        }
    }

    /**
     * Offers undo after a member has been hidden, with the duration set to LENGTH_INDEFINITE.
     * MagazineContributorsFragment$5 is attached as the undo button's callback and restores the
     * list. MagazineContributorsFragment$4 is attached as the other callback and calls
     * commitPendingRemoval.
     */
    static void showUndoSnackbar(MagazineContributorsFragment fragment) {
        Snackbar snackbar = Snackbar.with((Context) fragment.getActivity());
        snackbar.duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE);
        // The shrunk build wrapped text() in two argument-less calls that 2.11.0 does not have.
        snackbar = snackbar.text(R.string.manage_people_removed_member_singular_format);
        snackbar.textTypeface(FlipboardManager.instance.medium);
        snackbar = snackbar.actionLabel(R.string.undo_button).actionColorResource(R.color.blue);
        snackbar.actionLabelTypeface(FlipboardManager.instance.medium);
        snackbar.actionListener(new MagazineContributorsFragment$5(fragment));
        snackbar.swipeListener(new MagazineContributorsFragment$4(fragment));
        Snackbar attached = snackbar.attachToAbsListView(fragment.contributorsListView);
        attached.swipeToDismiss(false);
        com.nispok.snackbar.SnackbarManager.show(attached);
    }

    /*
     * Supplies the list rows. bindSection builds, from a section, a header, the owner, a member-count
     * header and then each entry of section.comments. allItems holds that whole built list;
     * visibleItems holds what is shown, either everything or the latest filter result, and every row
     * lookup reads visibleItems. Header rows and person rows use separate layouts, recycled through
     * view tags holding HeaderRow or ContributorRow objects.
     */

    final static class ContributorsAdapter extends BaseAdapter implements Filterable {
        /**
         * The full list the filter always starts from; removals and rebuilds must change it along with
         * visibleItems.
         */
        final List<Commentary> allItems = new ArrayList<>();
        final MagazineContributorsFragment fragment;
        @Override
        public final Object getItem(int position) {
            return getVisibleItem(position);
        }
        final List<Commentary> visibleItems = new ArrayList<>();

        ContributorsAdapter(MagazineContributorsFragment magazineContributorsFragment) {
            this.fragment = magazineContributorsFragment;
        }

        public final void bindSection(Section section) {
            // Each entry of section.comments becomes one member row, so the list has size + 3 rows in
            // all.
            List<Commentary> list = section.comments;
            // Both lists are cleared first, so a rebuild after undo or a failed post replaces the rows
            // instead of appending a second copy.
            this.visibleItems.clear();
            this.allItems.clear();
            Commentary commentary = new Commentary();
            // The "header" type makes the row disabled and gives it the header view type.
            commentary.type = "header";
            commentary.authorDisplayName = FlipboardApplication.instance.getString(R.string.manage_people_magazine_owner);
            this.allItems.add(commentary);
            commentary = new Commentary();
            commentary.type = "owner";
            commentary.authorDisplayName = section.getAuthorName();
            FeedItem feedItem = section.sectionCoverItem;
            // Avatar and username come from the cover item's primary item when there is one; otherwise
            // the owner row has only a display name.
            if (!(feedItem == null || feedItem.getPrimaryItem() == null)) {
                commentary.authorImage = feedItem.getPrimaryItem().authorImage;
                commentary.authorUsername = feedItem.getPrimaryItem().authorUsername;
            }
            this.allItems.add(commentary);
            commentary = new Commentary();
            commentary.type = "header";
            int size = list.size();
            // Only exactly one member uses the singular string. Three members give the plural format
            // with 3, and zero members also use the plural form, with 0.
            if (size == 1) {
                commentary.authorDisplayName = FlipboardApplication.instance.getString(R.string.manage_people_magazine_member_singular_format);
            } else {
                commentary.authorDisplayName = Format.format(FlipboardApplication.instance.getString(R.string.manage_people_magazine_members_plural_format), Integer.valueOf(size));
            }
            this.allItems.add(commentary);
            this.allItems.addAll(list);
            // Visible items are reset to everything, so any active search filter is dropped by a
            // rebuild.
            this.visibleItems.addAll(this.allItems);
        }

        @Override
        public final int getCount() {
            return this.visibleItems.size();
        }

        private Commentary getVisibleItem(int position) {
            return this.visibleItems.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The position is the id, so ids shift after filtering or removal.
            return position;
        }

        @Override
        public final int getViewTypeCount() {
            // Must match the two values getItemViewType returns, 0 for people and 1 for headers, so
            // the list only hands back a recycled view of the same kind.
            return 2;
        }

        @Override
        public final int getItemViewType(int position) {
            return "header".equals(getVisibleItem(position).type) ? 1 : 0;
        }

        @Override
        public final boolean isEnabled(int position) {
            // Header rows are disabled and cannot be tapped.
            return !"header".equals(getVisibleItem(position).type);
        }

        @Override
        public final View getView(int position, View view, ViewGroup viewGroup) {
            Commentary visibleItem = getVisibleItem(position);
            if (getItemViewType(position) == 0) {
                MagazineContributorsFragment.ContributorsAdapter.ContributorRow row;
                if (view == null) {
                    view = View.inflate(viewGroup.getContext(), R.layout.content_drawer_row_default, null);
                    row = new MagazineContributorsFragment.ContributorsAdapter.ContributorRow(this, view);
                    view.setTag(row);
                } else {
                    // The tag cast matches because a recycled view always comes from the same view
                    // type, and the tag was set when that layout was inflated.
                    row = (MagazineContributorsFragment.ContributorsAdapter.ContributorRow) view.getTag();
                }
                // The row keeps the item it shows, so its click and long-press handlers act on the
                // current person after recycling.
                row.commentary = visibleItem;
                row.fullNameTextView.setText(visibleItem.authorDisplayName);
                row.usernameTextView.setText(visibleItem.authorUsername);
                // The recycled avatar view is reset before the new image is requested, drawn as a
                // circle with avatar_default as the placeholder.
                row.avatarIconView.reset();
                ImageLoader.with(row.adapter.fragment.getContext()).circleCrop().placeholder(R.drawable.avatar_default).load(visibleItem.authorImage).into(row.avatarIconView);
                // The follow button is shown only when the member has at least one section link, and
                // it uses the first one; 8 and 0 are View.GONE and View.VISIBLE.
                if (visibleItem.sectionLinks == null || visibleItem.sectionLinks.isEmpty()) {
                    row.followButton.setVisibility(View.GONE);
                } else {
                    row.followButton.setSectionLink(visibleItem.sectionLinks.get(0));
                    row.followButton.setVisibility(View.VISIBLE);
                }
            } else {
                MagazineContributorsFragment.ContributorsAdapter.HeaderRow row;
                if (view == null) {
                    view = View.inflate(viewGroup.getContext(), R.layout.content_drawer_row_header, null);
                    row = new MagazineContributorsFragment.ContributorsAdapter.HeaderRow(this, view);
                    view.setTag(row);
                } else {
                    row = (MagazineContributorsFragment.ContributorsAdapter.HeaderRow) view.getTag();
                }
                row.headerTextView.setText(visibleItem.authorDisplayName);
            }
            return view;
        }

        @Override
        public final Filter getFilter() {
            // A new Filter object is returned on each call.
            return new MagazineContributorsFragment$ContributorsAdapter$1(this);
        }

        /*
         * Holds the title view of a header row. getView creates one per inflated header layout, stores it
         * as the view's tag, and sets its text to the header item's authorDisplayName.
         */

        static class HeaderRow {
            final MagazineContributorsFragment.ContributorsAdapter adapter;
            @Bind({R.id.title})
            TextHost headerTextView;

            HeaderRow(MagazineContributorsFragment.ContributorsAdapter adapter, View view) {
                this.adapter = adapter;
                ButterKnife.bind(this, view);
            }
        }

        /*
         * Holds one person row's views and the Commentary it currently shows. The adapter creates one per
         * inflated row and reuses it through the view tag. A tap opens that person's section. For editors,
         * a long press on a member shows a Remove snackbar whose action, MagazineContributorsFragment$3,
         * hides the member and starts the undo step.
         */

        static class ContributorRow implements View.OnClickListener, View.OnLongClickListener {
            final MagazineContributorsFragment.ContributorsAdapter adapter;
            @Bind({R.id.listview_icon})
            FLMediaView avatarIconView;
            Commentary commentary;
            @Bind({R.id.follow_button})
            FollowButton followButton;
            @Bind({R.id.toptext})
            TextHost fullNameTextView;
            @Bind({R.id.bottomtext})
            TextHost usernameTextView;

            ContributorRow(MagazineContributorsFragment.ContributorsAdapter adapter, View view) {
                this.adapter = adapter;
                // The views must be bound before the setup below uses avatarIconView and followButton.
                ButterKnife.bind(this, view);
                view.setBackgroundResource(R.drawable.rich_item_grey_selector);
                view.setOnClickListener(this);
                view.setOnLongClickListener(this);
                int dimensionPixelSize = FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.row_icon_size);
                ViewGroup.LayoutParams layoutParams = this.avatarIconView.getLayoutParams();
                // The avatar is forced to a square of row_icon_size pixels on each side.
                layoutParams.width = dimensionPixelSize;
                layoutParams.height = dimensionPixelSize;
                this.avatarIconView.setVisibility(View.VISIBLE);
                this.followButton.setInverted(false);
                this.followButton.setFrom("magazine_contributors");
            }

            @Override
            public void onClick(View view) {
                MagazineContributorsFragment magazineContributorsFragment = this.adapter.fragment;
                Commentary commentary = this.commentary;
                // commentary stays null until getView first binds this row.
                if (commentary != null) {
                    FeedSectionLink feedSectionLink;
                    if (commentary.type.equals("owner")) {
                        // The owner row is built without sectionLinks, so it opens the section's profile
                        // link instead.
                        feedSectionLink = magazineContributorsFragment.section.getMeta().profileSectionLink;
                    } else if (commentary.sectionLinks == null || commentary.sectionLinks.isEmpty()) {
                        feedSectionLink = null;
                    } else {
                        feedSectionLink = commentary.sectionLinks.get(0);
                    }
                    // With no link, the tap does nothing.
                    if (feedSectionLink != null) {
                        SocialHelper.openSectionInContext(new Section(feedSectionLink), magazineContributorsFragment.getActivity(), "contributor_list");
                    }
                }
            }

            // Editors can long-press a member (not the owner) to get a remove prompt.
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unhandled for non-editors and for the owner row.
                if (!this.adapter.fragment.canEdit || "owner".equals(this.commentary.type)) {
                    return false;
                }
                MagazineContributorsFragment magazineContributorsFragment = this.adapter.fragment;
                Commentary commentary = this.commentary;
                Snackbar snackbar = Snackbar.with((Context) magazineContributorsFragment.getActivity());
                // With LENGTH_LONG, if Remove is never tapped the snackbar goes away and nothing changes,
                // because pendingRemoval is only set by the Remove action.
                snackbar.duration(Snackbar.SnackbarDuration.LENGTH_LONG);
                // The shrunk build wrapped text() in two argument-less calls that 2.11.0 does not have.
                snackbar = snackbar.text(R.string.manage_people_remove_member);
                snackbar.textTypeface(FlipboardManager.instance.medium);
                snackbar = snackbar.actionLabel(R.string.remove_button).actionColorResource(R.color.red);
                snackbar.actionLabelTypeface(FlipboardManager.instance.medium);
                // The commentary is captured now, so recycling this row before Remove is tapped does not
                // change which member is removed.
                snackbar.actionListener(new MagazineContributorsFragment$3(magazineContributorsFragment, commentary));
                Snackbar attached = snackbar.attachToAbsListView(magazineContributorsFragment.contributorsListView);
                attached.swipeToDismiss(false);
                com.nispok.snackbar.SnackbarManager.show(attached);
                // Returning true consumes the long press.
                return true;
            }
        }
    }
}
