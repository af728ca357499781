/*
 * Turns a tap in an item's options sheet into the action for that option, using the activity,
 * section, item and navigation source fixed at construction. The debug option replaces the open
 * sheet with the developer sheet. Every other tap first dismisses the sheet and then checks the id
 * against the known options, each of which hands off to a helper. The return value tells the sheet
 * whether the tap was handled.
 */
package flipboard.activities;

import android.view.MenuItem;

import com.flipboard.bottomsheet.commons.MenuSheetView;

import flipboard.app.R;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.service.FlapCallback;
import flipboard.service.Section;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageSaver;
import flipboard.util.Log;
import flipboard.util.SectionUpdater;
import flipboard.util.SocialHelper;
import rx.functions.Action2;

/**
 * Handles a tap in an item's options sheet: the sheet is hidden, then the chosen option runs on
 * the item. The debug option swaps in the developer sheet instead of hiding.
 */
public class HiddenDialogOnlyBottomSheetListener implements MenuSheetView.OnMenuItemClickListener {
    final FlipboardActivity activity;
    final Section section;
    final FeedItem item;
    final String navFrom;
    final Action2<String, FeedItem> itemActionCallback;
    /**
     * May be null, in which case the debug option shows nothing.
     */
    final MenuSheetView developerMenuSheet;

    public HiddenDialogOnlyBottomSheetListener(FlipboardActivity activity, Section section, FeedItem item, String navFrom,
                                               Action2<String, FeedItem> itemActionCallback, MenuSheetView developerMenuSheet) {
        this.activity = activity;
        this.section = section;
        this.item = item;
        this.navFrom = navFrom;
        this.itemActionCallback = itemActionCallback;
        this.developerMenuSheet = developerMenuSheet;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The debug branch returns before the dismiss below, so the bottom sheet stays up and only
        // its content changes. It reports the tap as handled even when there is no developer
        // sheet.
        if (id == R.id.option_debug) {
            if (developerMenuSheet != null) {
                activity.bottomSheet.showWithSheetView(developerMenuSheet);
            }
            return true;
        }
        // Dismissal comes before the id is matched, so an unknown id has already closed the sheet
        // by the time it returns false.
        activity.bottomSheet.dismissSheet();
        if (id == R.id.option_add_to_magazine) {
            SocialHelper.flipItem(activity, null, section, item, navFrom);
        } else if (id == R.id.option_share) {
            SocialHelper.shareToApps(activity, item, section, navFrom, null);
        } else if (id == R.id.option_show_tuning_menu) {
            FlipboardUtil.showFeedTuningMenu(section, item, activity.getContentView(), navFrom);
        } else if (id == R.id.option_remove_from_magazine) {
            // Removal is asynchronous and both outcomes are only logged, so nothing on screen
            // reacts to the result here.
            SectionUpdater.removeItemFromMagazine(section, item, new FlapCallback<FLObject>() {
                @Override
                public void notifySuccess(FLObject result) {
                    Log.main.info("removed %s from magazine %s", item.getTitle(), section.getTitle());
                }

                @Override
                public void notifyFailure(String message) {
                    Log.main.warn("could not remove %s from magazine: %s", item.getTitle(), message);
                }
            });
        } else if (id == R.id.option_promote_to_cover) {
            SocialHelper.refreshSectionCover(activity, item, section);
        } else if (id == R.id.option_save_image_to_disk) {
            ImageSaver.saveImage(activity, item, section);
        } else if (id == R.id.option_read_later) {
            SocialHelper.readLater(activity, item);
        } else if (id == R.id.option_report_bug) {
            activity.reportBug();
        } else {
            // Returning false leaves an unmatched item to whatever else handles sheet clicks.
            return false;
        }
        return true;
    }
}
