/*
 * Supplies the list rows. bindSection builds, from a section, a header, the owner, a member-count
 * header and then each entry of section.comments. allItems holds that whole built list;
 * visibleItems holds what is shown, either everything or the latest filter result, and every row
 * lookup reads visibleItems. Header rows and person rows use separate layouts, recycled through
 * view tags holding HeaderRow or ContributorRow objects.
 */
package flipboard.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

final class MagazineContributorsFragment$ContributorsAdapter extends BaseAdapter implements Filterable {
    /**
     * The full list the filter always starts from; removals and rebuilds must change it along with
     * visibleItems.
     */
    final List<Commentary> allItems = new ArrayList<>();
    final MagazineContributorsFragment fragment;
    @Override
    public final Object getItem(int i) {
        return getVisibleItem(i);
    }
    final List<Commentary> visibleItems = new ArrayList<>();

    MagazineContributorsFragment$ContributorsAdapter(MagazineContributorsFragment magazineContributorsFragment) {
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

    private Commentary getVisibleItem(int i) {
        return this.visibleItems.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The position is the id, so ids shift after filtering or removal.
        return (long) i;
    }

    @Override
    public final int getViewTypeCount() {
        // Must match the two values getItemViewType returns, 0 for people and 1 for headers, so
        // the list only hands back a recycled view of the same kind.
        return 2;
    }

    @Override
    public final int getItemViewType(int i) {
        return "header".equals(getVisibleItem(i).type) ? 1 : 0;
    }

    @Override
    public final boolean isEnabled(int i) {
        // Header rows are disabled and cannot be tapped.
        return !"header".equals(getVisibleItem(i).type);
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        Commentary visibleItem = getVisibleItem(i);
        if (getItemViewType(i) == 0) {
            MagazineContributorsFragment$ContributorsAdapter$ContributorRow row;
            if (view == null) {
                view = View.inflate(viewGroup.getContext(), R.layout.content_drawer_row_default, null);
                row = new MagazineContributorsFragment$ContributorsAdapter$ContributorRow(this, view);
                view.setTag(row);
            } else {
                // The tag cast matches because a recycled view always comes from the same view
                // type, and the tag was set when that layout was inflated.
                row = (MagazineContributorsFragment$ContributorsAdapter$ContributorRow) view.getTag();
            }
            // The row keeps the item it shows, so its click and long-press handlers act on the
            // current person after recycling.
            row.commentary = visibleItem;
            row.fullNameTextView.setText(visibleItem.authorDisplayName);
            row.usernameTextView.setText(visibleItem.authorUsername);
            // The recycled avatar view is reset before the new image is requested, drawn as a
            // circle with avatar_default as the placeholder.
            row.avatarIconView.reset();
            ImageLoader.createLoader(row.adapter.fragment.getContext()).circleCrop().placeholder(R.drawable.avatar_default).load(visibleItem.authorImage).into(row.avatarIconView);
            // The follow button is shown only when the member has at least one section link, and
            // it uses the first one; 8 and 0 are View.GONE and View.VISIBLE.
            if (visibleItem.sectionLinks == null || visibleItem.sectionLinks.isEmpty()) {
                row.followButton.setVisibility(8);
            } else {
                row.followButton.setSectionLink(visibleItem.sectionLinks.get(0));
                row.followButton.setVisibility(0);
            }
        } else {
            MagazineContributorsFragment$ContributorsAdapter$HeaderRow row;
            if (view == null) {
                view = View.inflate(viewGroup.getContext(), R.layout.content_drawer_row_header, null);
                row = new MagazineContributorsFragment$ContributorsAdapter$HeaderRow(this, view);
                view.setTag(row);
            } else {
                row = (MagazineContributorsFragment$ContributorsAdapter$HeaderRow) view.getTag();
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
}
