package flipboard.gui.firstrun;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLViewGroup;
import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.Magazine;
import flipboard.model.TopicInfo;
import flipboard.service.ApiService;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

// This class holds the master copy of the lists of magazines and topics being shown in the topic picker.
public final class PickerList {
    public enum DisplayState {
        ORIGINAL_LIST,
        SEARCH_RESULTS,
        HIDE_ALL,
    }

    public enum TopMagazineRowDisplay {
        HIDDEN,
        PUBLISHERS,
        PRESELECTED,
    }

    // A buffer used internally when we're viewing the original list. Lists of topics buffered in here
    // will be shuffled before being added to the main list of topic rows.
    final List<TopicInfo> shuffleBuffer = new ArrayList<>(22);
    // The queue used to get the next set of topics to be shuffled and added to the main list of
    // topics rows.
    final Queue<TopicInfo> topicQueue = new ArrayDeque<>(22);
    // The list of topics that has yet to be added to the list in the proper order, before being
    // built into shuffleBuffer.
    final List<TopicInfo> remainingTopics = new ArrayList<>();
    // The complete list of all topics that are now or are being added to the main list of topic
    // rows, in some order.
    public final List<TopicInfo> addedTopics = new ArrayList<>();
    // Topics indexed by their remoteIds.
    public final Map<String, TopicInfo> topicsByRemoteId = new HashMap<>();

    // Magazines indexed by their remoteIds.
    final Map<String, Magazine> magazinesByRemoteId = new HashMap<>();
    // A list of all ids (topics and magazines) that are to be excluded from display.
    final Set<String> excludedIds = new HashSet<>();

    // All of the rows that are in the main list.
    public final List<PickerItem> rows = new ArrayList<>();
    // The same rows that are in the main list, but keeping only those that contain TopicInfos.
    public final List<TopicRowItem> topicRows = new ArrayList<>();
    public final Map<String, MagazineRowItem> magazineRowsByTopic = new HashMap<>();
    final Map<String, MagazineRowItem> pendingMagazineRows = new HashMap<>();
    // A cache of calculated display widths for topics, keyed by topic name.
    private final Map<String, Integer> titleWidths = new HashMap<>();

    // All of the rows that are to be displayed when we are in search results mode.
    public final List<PickerItem> searchRows = new ArrayList<>();
    public final List<TopicInfo> searchResults = new ArrayList<>();
    // Topics selected while the search results were shown; they join the main list when the search is left.
    public final List<TopicInfo> searchSelectedTopics = new ArrayList<>();

    DisplayState displayState = DisplayState.ORIGINAL_LIST;

    MagazineRowItem loadingRow;
    FirstLaunchTopicInfo currentTopic;

    TopMagazineRowDisplay topRowDisplay = TopMagazineRowDisplay.HIDDEN;
    public boolean showTopRow = false;
    RecyclerView.Adapter adapter;
    private TextView measureView;
    private int availableWidth;
    private boolean ready = false;

    public PickerList(RecyclerView.Adapter adapter, int listWidthPixels, TopMagazineRowDisplay topRowDisplay, boolean showTopRow) {
        this.adapter = adapter;
        LayoutInflater inflater = LayoutInflater.from(FlipboardApplication.instance);
        ViewGroup templateRow = (ViewGroup) inflater.inflate(R.layout.topic_magazine_picker_list_item, null);
        measureView = (TextView) inflater.inflate(R.layout.topic_magazine_picker_topic_textview,
                templateRow, false);
        int templateRowMarginSize = templateRow.getPaddingLeft() + templateRow.getPaddingRight();
        availableWidth = listWidthPixels - templateRowMarginSize;

        ready = true;
        this.topRowDisplay = topRowDisplay;
        this.showTopRow = showTopRow;
    }

    public void addHeaderRow() {
        if (!ready) {
            return;
        }
        rows.add(0, new IntroductionItem());
        adapter.notifyItemInserted(0);
    }

    public void addMagazineRow() {
        if (loadingRow != null) {
            rows.add(loadingRow);
            adapter.notifyItemInserted(rows.size() - 1);
        }
    }

    // Selects or deselects a topic; returns whether it is now selected. A selected topic gets a row
    // of recommended magazines below it, and loses it again (unless magazines in it are picked) when deselected.
    public boolean toggleTopic(TopicInfo topic) {
        boolean selected = !topicsByRemoteId.containsKey(topic.remoteid);
        if (selected) {
            topicsByRemoteId.put(topic.remoteid, topic);
            if (displayState == DisplayState.SEARCH_RESULTS) {
                searchSelectedTopics.add(topic);
            }
            if (showTopRow && !magazineRowsByTopic.containsKey(topic.remoteid)) {
                MagazineRowItem row = new MagazineRowItem();
                row.topicId = topic.remoteid;
                row.headerText = topic.title;
                row.requestPending = true;
                magazineRowsByTopic.put(topic.remoteid, row);
                int index = indexOfTopicRow(topic);
                if (displayState == DisplayState.ORIGINAL_LIST && index != -1) {
                    rows.add(index + 1, row);
                    adapter.notifyItemInserted(index + 1);
                }
                ApiService.getClient().getRecommendedMagazinesForTopics(12, Collections.singletonList(topic.remoteid))
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new PickerListClosure(this, row, topic));
            }
        } else {
            topicsByRemoteId.remove(topic.remoteid);
            searchSelectedTopics.remove(topic);
            removeRow(magazineRowsByTopic.get(topic.remoteid));
        }
        return selected;
    }

    // Selects or deselects a magazine of a row; returns whether it is now selected.
    public boolean toggleMagazine(Magazine magazine, MagazineRowItem row) {
        boolean selected = !magazinesByRemoteId.containsKey(magazine.remoteid);
        if (selected) {
            magazinesByRemoteId.put(magazine.remoteid, magazine);
            row.selectedCount++;
        } else {
            magazinesByRemoteId.remove(magazine.remoteid);
            row.selectedCount--;
        }
        magazine.isSelected = selected;
        return selected;
    }

    // Finds the TopicInfo with the given remote id in the addedTopics list, or returns null if
    // none is found.
    public TopicInfo findTopicByRemoteId(String remoteId) {
        if (remoteId != null) {
            for (TopicInfo topic : addedTopics) {
                if (remoteId.equals(topic.remoteid)) {
                    return topic;
                }
            }
        }
        return null;
    }

    public void setDisplayState(DisplayState newDisplayState) {
        displayState = newDisplayState;
        adapter.notifyDataSetChanged();
    }

    public List<PickerItem> getVisibleRows() {
        return displayState == DisplayState.HIDE_ALL ? Collections.emptyList() :
                displayState == DisplayState.SEARCH_RESULTS ? searchRows :
                rows;
    }

    // Removes a magazine row if it is not hidden and has no selected magazines.
    final void removeRow(MagazineRowItem magazineRow) {
        if (magazineRow == null) {
            return;
        }
        if (magazineRow.hidden || magazineRow.selectedCount > 0)  {
            return;
        }
        int position = indexOfRow(magazineRow);
        if (position != -1) {
            rows.remove(position);
        }
        magazineRowsByTopic.remove(magazineRow.topicId);
        if (position != -1) {
            adapter.notifyItemRemoved(position);
        }
    }

    // Adds topics from topicQueue or from remainingTopics to the main list, filling topic rows
    // in-place.
    public void fillTopicRows() {
        // We don't want to fill new topic rows if it is not OK to do so (because we are searching
        // or hiding topics).
        if (displayState != DisplayState.ORIGINAL_LIST) {
            return;
        }
        if (remainingTopics.isEmpty() && shuffleBuffer.isEmpty()) {
            return;
        }
        // Take the children of queued topics until half of the free page space is claimed.
        int amountNeeded = (22 - shuffleBuffer.size()) / 2;
        int added = 0;
        final int queueSize = topicQueue.size();
        for (int i = 0; i < queueSize && added < amountNeeded; i++) {
            TopicInfo backing = topicQueue.poll();
            List<TopicInfo> topicChildren = backing.children;
            if (topicChildren != null && !topicChildren.isEmpty()) {
                for (TopicInfo topicChild : topicChildren) {
                    if (!addedTopics.contains(topicChild) && !shuffleBuffer.contains(topicChild)) {
                        remainingTopics.remove(topicChild);
                        shuffleBuffer.add(topicChild);
                        added++;
                    }
                }
            }
        }
        // Fill the rest of the page directly from the remaining topics.
        while (shuffleBuffer.size() < 22 && !remainingTopics.isEmpty()) {
            TopicInfo child = remainingTopics.remove(remainingTopics.size() - 1);
            if (!addedTopics.contains(child)) {
                shuffleBuffer.add(child);
            }
        }
        if (!shuffleBuffer.isEmpty()) {
            Collections.shuffle(shuffleBuffer);
            addTopics(shuffleBuffer);
            shuffleBuffer.clear();
        }
    }

    // Adds a list of topics in their given order to the end of the list of topic rows.
    // No other order preservation or reorganization is done. Empty topic rows are created until
    // all topics in the list have been drained.
    final void addTopics(List<TopicInfo> topics) {
        addedTopics.addAll(topics);
        // Rows are filled by draining a copy of the list.
        List<TopicInfo> copyOfTopics = new ArrayList<>(topics);

        // First, try to fill in the last existing row in the list, if it exists.
        final int existingRows;
        if (!topicRows.isEmpty()) {
            TopicRowItem lastRow = topicRows.get(topicRows.size() - 1);
            if (fillTopicRow(lastRow, copyOfTopics)) {
                adapter.notifyItemChanged(indexOfRow(lastRow));
            }
        }
        existingRows = rows.size();

        // Then, make as many new rows as necessary until all topics have been added.
        while (!copyOfTopics.isEmpty()) {
            TopicRowItem newRow = new TopicRowItem();
            if (fillTopicRow(newRow, copyOfTopics)) {
                topicRows.add(newRow);
                rows.add(newRow);
            }
        }

        final int addedRows = rows.size() - existingRows;
        // Inform our Adapters of the newly added rows.
        adapter.notifyItemRangeInserted(existingRows, addedRows);
    }

    public boolean fillTopicRow(TopicRowItem row, List<TopicInfo> fillFrom) {
        // Excluded topics and topics too wide for any row are dropped from the list.
        Iterator<TopicInfo> iterator = fillFrom.iterator();
        boolean added = false;
        while (iterator.hasNext()) {
            TopicInfo topic = iterator.next();
            if (excludedIds.contains(topic.remoteid)) {
                iterator.remove();
                continue;
            }
            // Use the cached width if present; if not, do the expensive thing.
            Integer cachedWidth = titleWidths.get(topic.title);
            int calculatedWidth;
            if (cachedWidth != null) {
                calculatedWidth = cachedWidth;
            } else {
                measureView.setText(topic.title);
                measureView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                calculatedWidth = FLViewGroup.getWidthWithMargins(measureView);
                titleWidths.put(topic.title, calculatedWidth);
            }
            if (calculatedWidth > availableWidth) {
                iterator.remove();
                continue;
            }
            // If a topic will overflow the row or row size limit, it will not be added.
            int newPosition = calculatedWidth + row.position;
            if (row.topics.size() >= 4 || newPosition > availableWidth) {
                break;
            }
            iterator.remove();
            row.topics.add(topic);
            row.position = newPosition;
            added = true;
        }
        return added;
    }

    public int indexOfTopicRow(TopicInfo target) {
        for (int i = 0, sz = rows.size(); i < sz; i++) {
            if (rows.get(i).accepts(target)) {
                return i;
            }
        }
        return -1;
    }

    final int indexOfRow(PickerItem target) {
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i) == target) {
                return i;
            }
        }
        return -1;
    }
}
