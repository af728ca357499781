/*
 * Dispatches the items of a bottom-sheet menu opened on one item view in a section's flip view, by
 * menu id 0 to 6. Each case reads the page shown in flipView, the Group at that index in
 * fragment.groups and the tapped itemView. The cases open the JSON explorer, re-run group
 * building, print item scores, force a relayout, open a nested layout menu, check for duplicates,
 * or show a share package sheet. Cases 1, 2 and 3 dismiss the sheet before acting, while cases 4
 * and 6 replace it with a new sheet view. Unknown ids return false.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.flipboard.bottomsheet.commons.MenuSheetView;

import flipboard.activities.JsonExplorerActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.flipping.FlipView2;
import flipboard.gui.ProgressToast;
import flipboard.gui.section.item.PostItemHolder;
import flipboard.gui.section.item.PostItemView;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.sharepackages.SharePackageView;
import flipboard.util.FlipboardUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SectionFragment$53 implements MenuSheetView.OnMenuItemClickListener {
    final SectionFragment fragment;
    final FlipView2 flipView;
    final View itemView;

    SectionFragment$53(SectionFragment sectionFragment, FlipView2 flipView, View view) {
        this.fragment = sectionFragment;
        this.flipView = flipView;
        this.itemView = view;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        Intent intent;
        boolean handled = true;
        // The group is looked up before the switch for every id, even ids that don't use it, so
        // fragment.groups needs an entry at the current page index.
        int currentViewIndex = this.flipView.getCurrentViewIndex();
        Group group = this.fragment.groups.get(currentViewIndex);
        switch (menuItem.getItemId()) {
            case 0:
                intent = new Intent(this.fragment.getActivity(), JsonExplorerActivity.class);
                // Case 0 passes the item's id and the section's remote id to JsonExplorerActivity;
                // the cast requires itemView to be a PostItemHolder.
                intent.putExtra("feedItemId", ((PostItemHolder) this.itemView).getItem().id);
                intent.putExtra("sectionId", this.fragment.section.tocSection.remoteid);
                this.fragment.startActivity(intent);
                break;
            case 1:
                SectionFragment.activityOf(this.fragment).bottomSheet.dismissSheet(null);
                // Groups before the current page are passed in as the already built ones. On the
                // first page (index 0) this list is empty.
                List existingGroups = currentViewIndex > 0 ? this.fragment.groups.subList(0, currentViewIndex) : Collections.emptyList();
                List sidebarGroups = Collections.emptyList();
                if (group.pagebox != null) {
                    sidebarGroups = Collections.singletonList(group.pagebox);
                }
                // A copy of the group's items is passed, so buildGroup gets its own list rather
                // than group.items. The page box, when there is one, goes in as the only sidebar
                // group, and the fragment's flip width and height set the page size.
                SectionTemplates.buildGroup(this.fragment.section, new ArrayList(group.items), existingGroups, sidebarGroups, this.fragment.getFlipWidth(), this.fragment.getFlipHeight(), false);
                break;
            case 2:
                SectionFragment.activityOf(this.fragment).bottomSheet.dismissSheet(null);
                FeedItem feedItem = (FeedItem) this.itemView.getTag();
                // The item's position in the group also picks its area in the current template.
                // Scores are printed only when the tagged item belongs to this group, since a
                // missing item gives -1.
                int indexOf = group.items.indexOf(feedItem);
                if (indexOf >= 0) {
                    // The first line scores the item in the area it has now; the second scores it
                    // in area 0 of the backup template for comparison. Both use the flip view's
                    // width and height.
                    System.out.println("current score: " + Group.scoreItem(this.flipView.getWidth(), this.flipView.getHeight(),
                            group.template.getAreas(true).get(indexOf), this.fragment.section, feedItem, true, null));
                    System.out.println("1up score: " + Group.scoreItem(this.flipView.getWidth(), this.flipView.getHeight(),
                            SectionTemplates.getBackupTemplate().getAreas(true).get(0), this.fragment.section, feedItem, true, null));
                }
                break;
            case 3:
                SectionFragment.activityOf(this.fragment).bottomSheet.dismissSheet(null);
                // Case 3 marks the current page for layout, runs SectionFragment$53$1 on its
                // descendants, then requests layout and a redraw.
                ViewGroup viewGroup = (ViewGroup) this.flipView.getCurrentView();
                viewGroup.forceLayout();
                FlipboardUtil.forEachDescendant(viewGroup, new SectionFragment$53$1(this));
                viewGroup.requestLayout();
                viewGroup.invalidate();
                break;
            case 4:
                // The layout sub-menu applies only to post item views on phones. In every other
                // case control drops out of the inner ifs to the failure toast below, because the
                // break sits inside them.
                if (this.itemView instanceof PostItemView) {
                    if (FlipboardApplication.instance.isPhone()) {
                        MenuSheetView menuSheetView = new MenuSheetView(this.fragment.getContext(), MenuSheetView.MenuType.LIST, null, new SectionFragment$53$2(this));
                        // The six items get ids 0 to 5 in the order SectionFragment$53$2 expects,
                        // and updateMenu is called once all of them are added.
                        Menu menu = menuSheetView.getMenu();
                        menu.add(0, 0, 0, "Image top");
                        menu.add(0, 1, 0, "Image right");
                        menu.add(0, 2, 0, "Image right (full height)");
                        menu.add(0, 3, 0, "Full bleed");
                        menu.add(0, 4, 0, "No Image");
                        menu.add(0, 5, 0, "Reset");
                        menuSheetView.updateMenu();
                        SectionFragment.activityOf(this.fragment).bottomSheet.setPeekSheetTranslation(0.0f);
                        SectionFragment.activityOf(this.fragment).bottomSheet.showWithSheetView(menuSheetView);
                        SectionFragment.activityOf(this.fragment).animateBackground();
                        break;
                    }
                }
                SectionFragment.activityOf(this.fragment).bottomSheet.dismissSheet(null);
                ProgressToast.showFailure(SectionFragment.activityOf(this.fragment), "Sorry, only works for post items and phone");
                break;
            case 5:
                this.fragment.checkForDuplicates();
                break;
            case 6:
                // Case 6 inflates a share package view for the tagged FeedItem on a white
                // background and shows it in the bottom sheet in place of the menu.
                SharePackageView sharePackageView = (SharePackageView) SectionFragment.activityOf(this.fragment).getLayoutInflater().inflate(R.layout.package_article, null);
                sharePackageView.setBackgroundResource(R.color.white);
                sharePackageView.bind(this.fragment.section, (FeedItem) this.itemView.getTag(), true);
                SectionFragment.activityOf(this.fragment).bottomSheet.setPeekSheetTranslation(0.0f);
                SectionFragment.activityOf(this.fragment).bottomSheet.showWithSheetView(sharePackageView);
                break;
            default:
                // Unknown ids are reported as unhandled.
                handled = false;
                break;
        }
        return handled;
    }
}
