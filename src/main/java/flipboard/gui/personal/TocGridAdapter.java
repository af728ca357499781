/*
 * Item adapter for the reorderable section grid in TocGridFragment. Every item is a Section. The
 * synthetic topic-picker section is present only when the fragment enables it; it gets its own
 * link view type and cannot be dragged. recycleView starts navigation for an item. setItem
 * receives the old and new positions of a moved item and either deletes that section or moves it
 * in the current user's list. Grid positions are one less than user.sections indexes, because
 * cover stories is left out of the grid.
 */
package flipboard.gui.personal;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.R;
import flipboard.gui.ItemAdapter;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.NavigationHelper;

final class TocGridAdapter implements ItemAdapter {
    /**
     * Placeholder backgrounds are cycled by position so neighbouring tiles differ; for example,
     * position 5 uses index 1, the green gradient.
     */
    public final int[] tileColors;
    final TocGridFragment fragment;

    TocGridAdapter(TocGridFragment fragment) {
        this.fragment = fragment;
        tileColors = new int[]{R.drawable.tile_gradient_blue, R.drawable.tile_gradient_green, R.drawable.tile_gradient_teal, R.drawable.tile_gradient_purple};
    }

    @Override
    public final int getViewTypeCount() {
        // There are two view types only while the topic picker is shown, matching the values that
        // getItemViewType returns.
        return fragment.showTopicPicker ? 2 : 1;
    }

    @Override
    public final int getItemViewType(Object item) {
        if (fragment.showTopicPicker) {
            Section section = (Section) item;
            // The picker is recognised only by the synthetic remote id that setSections gives it.
            boolean isTopicPicker = section.tocSection.remoteid != null && section.tocSection.remoteid.equals("synthetic/topicPicker");
            return isTopicPicker ? 1 : 0;
        }
        return 0;
    }

    @Override
    public final boolean canReorder(Object item) {
        // Only real sections (type 0) can be dragged, so the topic picker tile stays put.
        return getItemViewType(item) == 0;
    }

    @Override
    public final View getView(int position, Object item, View convertView, ViewGroup parent) {
        Section section = (Section) item;

        // The picker tile is a plain inflated link layout with no section bound to it.
        if (getItemViewType(item) == 1) {
            if (convertView == null) {
                convertView = View.inflate(fragment.getActivity(), R.layout.left_drawer_toc_grid_link, null);
            }
        } else {
            TocGridTile tile;
            if (convertView == null) {
                tile = (TocGridTile) View.inflate(fragment.getActivity(), R.layout.left_drawer_toc_grid_tile, null);
            } else {
                tile = (TocGridTile) convertView;
                // A recycled tile has its image reset before the new section is bound.
                tile.image.reset();
            }

            // Setting the placeholder before setSection means the position's gradient shows until
            // the image loads.
            tile.placeholderResId = tileColors[position % tileColors.length];
            tile.setSection(section);
            convertView = tile;
        }

        return convertView;
    }

    @Override
    public final void recycleView(Object item, View view) {
        // Does nothing once the fragment is detached from its activity.
        if (fragment.getActivity() != null) {
            Section section = (Section) item;
            // For a placeholder section, the login screen for that section's service opens instead
            // of a feed.
            if (section.meta.isPlaceHolder) {
                Intent intent = new Intent(fragment.getActivity(), ServiceLoginActivity.class);
                intent.putExtra("service", section.tocSection.service);
                intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSocialPane");
                fragment.startActivity(intent);
            } else if (section.tocSection.remoteid != null && section.tocSection.remoteid.equals("synthetic/topicPicker")) {
                NavigationHelper.openGenericScreen(fragment.getActivity(), "toc_all");
            } else {
                // A normal section opens according to the root screen style. The TOC style casts
                // the activity to ContentDrawerActivity; any other style opens nothing.
                FlipboardManager.RootScreenStyle style = FlipboardManager.getRootScreenStyle();
                if (style == FlipboardManager.RootScreenStyle.TAB) {
                    NavigationHelper.openSection((FlipboardActivity) fragment.getActivity(), section, "toc");
                } else if (style == FlipboardManager.RootScreenStyle.TOC) {
                    ((ContentDrawerActivity) fragment.getActivity()).openSection(section, "contentGuide");
                }
            }
        }
    }

    @Override
    public final void setItem(int oldPosition, Object oldItem, int newPosition, Object newItem) {
        // The delete button slides back off to the left over 225 ms. Hiding it is posted one
        // second later, after the animation has finished.
        fragment.deleteButton.animate().translationX(-fragment.deleteButton.getWidth()).setDuration(225);
        // Hide delete button after the animation
        FlipboardManager.instance.postDelayedToMain(1000, new HideDeleteRunnable(this));

        // deleteHighlighted is set by the touch listener while dragging, and it decides whether
        // the drop deletes or moves. The size check skips removal when the shifted index is past
        // the end.
        if (fragment.deleteHighlighted) {
            User currentUser = FlipboardManager.instance.currentUser;
            // Add 1 to account for cover stories
            if (oldPosition + 1 < currentUser.sections.size()) {
                currentUser.removeSection(currentUser.sections.get(oldPosition + 1));
            }
            fragment.deleteHighlighted = false;
        } else {
            // Both positions are shifted by one for cover stories; for example, grid 0 to 2 moves
            // user.sections index 1 to 3.
            FlipboardManager.instance.currentUser.moveSection(oldPosition + 1, newPosition + 1, false);
        }
    }
}
