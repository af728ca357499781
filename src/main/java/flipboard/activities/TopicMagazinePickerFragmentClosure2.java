/*
 * Runnable that rebuilds the picker's search rows from a list of found topics, flags any that are
 * already picked, and switches the picker list to its search-results view.
 */
package flipboard.activities;

import flipboard.gui.firstrun.PickerList;
import flipboard.gui.firstrun.TopicMagazinePickerCloud;
import flipboard.gui.firstrun.TopicRowItem;
import flipboard.model.TopicInfo;

import java.util.ArrayList;
import java.util.List;

// Searching finished; show view containing results.
final class TopicMagazinePickerFragmentClosure2 implements Runnable {
    final TopicMagazinePickerFragment fragment;
    final List topics;

    TopicMagazinePickerFragmentClosure2(TopicMagazinePickerFragment topicMagazinePickerFragment, List topics) {
        this.fragment = topicMagazinePickerFragment;
        this.topics = topics;
    }

    @Override
    public final void run() {
        TopicMagazinePickerCloud cloud = this.fragment.cloud;
        PickerList pickerList = cloud.pickerList;
        // Copying lets the rows consume entries without changing the caller's list, but the
        // TopicInfo objects are shared, so the selection flag set below also shows through the
        // original list.
        List<TopicInfo> results = new ArrayList<>(this.topics);
        // Keep topics that are already selected marked as selected
        for (TopicInfo info : results) {
            if (pickerList.topicsByRemoteId.containsKey(info.remoteid)) {
                info.isSelected = true;
            }
        }
        // The old rows are cleared first so rows from an earlier search do not stay mixed in.
        pickerList.searchRows.clear();
        // Each row takes topics from the list until none are left
        while (!results.isEmpty()) {
            TopicRowItem row = new TopicRowItem();
            pickerList.fillTopicRow(row, results);
            pickerList.searchRows.add(row);
        }
        pickerList.setDisplayState(PickerList.DisplayState.SEARCH_RESULTS);
    }
}
