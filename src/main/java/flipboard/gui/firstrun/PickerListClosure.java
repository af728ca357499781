/*
 * Handles the recommended-magazines reply for one selected topic and fills that topic's magazine
 * row, clearing its pending flag on success and on error. Usable magazines are appended and the
 * row's adapter item refreshed. An empty row, or one whose request fails, goes to the picker's
 * removeRow, which keeps it if hidden or holding selections.
 */
package flipboard.gui.firstrun;

import android.text.TextUtils;

import flipboard.model.Magazine;
import flipboard.model.TopicInfo;
import flipboard.model.flapresponse.RecommendedMagazinesResponse;
import flipboard.toolbox.rx.SimpleSubscriber;

import java.util.List;

// Fills a topic's magazine row from the recommended magazines response.
final class PickerListClosure extends SimpleSubscriber {
    final PickerList picker;
    final MagazineRowItem row;
    final TopicInfo topic;

    PickerListClosure(PickerList picker, MagazineRowItem row,
                      TopicInfo topic) {
        this.picker = picker;
        this.row = row;
        this.topic = topic;
    }

    @Override
    public void onNext(Object o) {
        RecommendedMagazinesResponse response = (RecommendedMagazinesResponse) o;
        row.requestPending = false;
        // A null or unsuccessful reply returns before fetched is set, leaving the row in place
        // with whatever magazines it had.
        if (response == null || !response.success) {
            return;
        }
        List<Magazine> topicMags = response.getResultsForTopic(topic.remoteid);
        if (topicMags != null) {
            for (Magazine magazine : topicMags) {
                if (TextUtils.isEmpty(magazine.title) || magazine.image == null
                        || !magazine.image.hasValidUrl() || picker.excludedIds.contains(magazine.remoteid)) {
                    continue;
                }
                row.magazines.add(magazine);
            }
        }
        if (!row.magazines.isEmpty()) {
            // The row may already be gone from the list, as when its topic was deselected, so the
            // adapter is told only when its position is found.
            int index = picker.indexOfRow(row);
            if (index != -1) {
                picker.adapter.notifyItemChanged(index);
            }
        } else {
            // We've gotten a complete response, and this row does not have any magazines in it.
            // Suppress it so that it won't be shown.
            picker.removeRow(row);
        }
        row.fetched = true;
    }

    @Override
    public void onError(Throwable e) {
        row.requestPending = false;
        picker.removeRow(row);
    }
}
