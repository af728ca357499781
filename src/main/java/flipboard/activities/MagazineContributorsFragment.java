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
import com.nispok.snackbar.Snackbar$SnackbarDuration;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.Commentary;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.SectionUpdater;

public class MagazineContributorsFragment extends BaseFragment {
    /**
     * The section id goes into the arguments under "extra_section_id", and onCreate reads it back
     * from there, so the fragment must be made through this method or getArguments() is null in
     * onCreate.
     */
    public static MagazineContributorsFragment newInstance(String str) {
        MagazineContributorsFragment magazineContributorsFragment = new MagazineContributorsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_section_id", str);
        magazineContributorsFragment.setArguments(bundle);
        return magazineContributorsFragment;
    }

    @Bind({R.id.magazine_contributors_list})
    ListView contributorsListView;
    MagazineContributorsFragment$ContributorsAdapter adapter;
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
        this.section = FlipboardManager.instance.currentUser.getSectionById(getArguments().getString("extra_section_id"));
        // canEdit controls whether the invite menu item stays and whether a long press on a member
        // offers removal.
        this.canEdit = this.section.isOwnedBy(FlipboardManager.instance.currentUser);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View inflate = layoutInflater.inflate(R.layout.magazine_contributors, viewGroup, false);
        ButterKnife.bind(this, inflate);
        this.toolbar.setTitle(R.string.manage_people_title);
        // onCreateOptionsMenu reads adapter.getCount(), so this adapter must exist before the menu
        // is built.
        this.adapter = new MagazineContributorsFragment$ContributorsAdapter(this);
        this.adapter.bindSection(this.section);
        this.contributorsListView.setAdapter(this.adapter);
        return inflate;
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
            MenuItem findItem = menu.findItem(R.id.menu_search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(findItem);
            searchView.setOnQueryTextListener(new MagazineContributorsFragment$1(this));
            // When the search field loses focus, this listener collapses the item and clears the
            // query.
            searchView.setOnQueryTextFocusChangeListener(new MagazineContributorsFragment$2(this, findItem, searchView));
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
        Snackbar snackbar = Snackbar.a((Context) fragment.getActivity());
        snackbar.a = Snackbar$SnackbarDuration.LENGTH_INDEFINITE;
        snackbar = snackbar.a().a(R.string.manage_people_removed_member_singular_format).b();
        snackbar.g_3 = FlipboardManager.instance.medium;
        snackbar = snackbar.b(R.string.undo_button).c(R.color.blue);
        snackbar.h_3 = FlipboardManager.instance.medium;
        snackbar.e = new MagazineContributorsFragment$5(fragment);
        snackbar.f = new MagazineContributorsFragment$4(fragment);
        Snackbar attached = snackbar.a(fragment.contributorsListView);
        attached.j_3 = false;
        com.nispok.snackbar.o.a(attached);
    }
}
