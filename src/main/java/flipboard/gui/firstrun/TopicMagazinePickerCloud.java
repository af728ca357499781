/*
 * A vertical RecyclerView that shows a first-launch cloud of topics and magazines for the user to
 * pick from. reloadTopics loads topic data from FlipboardManager. refreshPickerList turns the
 * current topic data into header, magazine and topic rows in pickerList, and rebuilds only when
 * the data object changes. Selections are read back through the maps on pickerList, and the
 * numbers of shown topics and magazines through the two sets. pickerList must be assigned before
 * any refresh, since it is used without a null check.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.TopicTagView;
import flipboard.model.FirstLaunchPublisherMagazines;
import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.Magazine;
import flipboard.model.TopicInfo;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.RecycleBin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TopicMagazinePickerCloud extends RecyclerView {
    /**
     * Created in initialize with a reference back to this cloud, and installed as this view's
     * adapter.
     */
    public TopicPickerAdapter adapter;
    public PickerList pickerList;
    /**
     * Either flag switches the header subtitle to the version that mentions magazines; they are
     * read when a header holder is constructed.
     */
    public boolean hasPublisherMagazines;
    public boolean hasTopicMagazines;
    /** The information necessary to render a first-launch cloud picker. */
    FirstLaunchTopicInfo topicInfo;
    /** Optionally use this to pre-select tiles in the picker. These topics
     * should not be included in the data for this.topicInfo. */
    public List<TopicInfo> preselectedTopics;
    /**
     * Pixel size of item_space_mini_adjusted, read once in initialize.
     */
    int itemSpacing;

    /** Keep track of which *topics* we've seen in the picker. */
    final Set<String> shownTopics = new HashSet<>();
    /** Keep track of which *magazines* we've seen in the picker. */
    final Set<String> shownMagazines = new HashSet<>();

    RecycleBin<String> topicLimiter = new RecycleBin<>(1, 25);

    /**
     * Kept here rather than handed to View; see setOnTouchListener and dispatchTouchEvent.
     */
    private OnTouchListener touchListener;

    /**
     * Assigned through setOnSelectedTopicsChangedListener.
     */
    SelectionListener selectionListener;

    /**
     * Sets its own text when constructed, so the subtitle reflects the magazine flags at that
     * moment and ignores later changes.
     */
    class HeaderRowViewHolder extends ViewHolder {
        @Bind(R.id.picker_introduction_row_title)
        TextView titleTextView;
        @Bind(R.id.picker_introduction_row_subtitle)
        TextView subtitleTextView;

        public HeaderRowViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            titleTextView.setText(getResources().getString(R.string.first_launch_topic_picker_introduction));

            int subtitleResId = (hasPublisherMagazines || hasTopicMagazines)
                    ? R.string.first_launch_topic_picker_subtitle_with_magazines
                    : R.string.first_launch_topic_picker_subtitle;
            subtitleTextView.setText(getResources().getString(subtitleResId));
        }
    }

    class TopicRowViewHolder extends ViewHolder {
        @Bind(R.id.topic_1) TopicTagView topicTextView1;
        @Bind(R.id.topic_2) TopicTagView topicTextView2;
        @Bind(R.id.topic_3) TopicTagView topicTextView3;
        @Bind(R.id.topic_4) TopicTagView topicTextView4;
        final Rect touchRect = new Rect();

        /**
         * Routes clicks on all four tags to the single listener passed in.
         */
        public TopicRowViewHolder(View itemView, OnClickListener clickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            topicTextView1.setOnClickListener(clickListener);
            topicTextView1.touchEnabled = true;
            topicTextView2.setOnClickListener(clickListener);
            topicTextView2.touchEnabled = true;
            topicTextView3.setOnClickListener(clickListener);
            topicTextView3.touchEnabled = true;
            topicTextView4.setOnClickListener(clickListener);
            topicTextView4.touchEnabled = true;

            // Clears any click listener on the enclosing cloud each time a row holder is created.
            TopicMagazinePickerCloud.this.setOnClickListener(null);
        }

        /**
         * Padding is added on every side, e.g. a hit rect of (0, 0, 100, 40) with padding 10
         * becomes (-10, -10, 110, 50). A parent holds one TouchDelegate, so a later call replaces
         * the earlier one.
         */
        final void expandTouchArea(final View childView, final int padding) {
            // Provide a larger target touch area for the selected topic than
            // the actual size of the TopicTagView.
            final View parentView = (View) childView.getParent();
            parentView.post(new Runnable() {
                @Override public void run() {
                    // Post in the parent's message queue to make sure the parent
                    // lays out its children before we call getHitRect()
                    childView.getHitRect(touchRect);
                    touchRect.top -= padding;
                    touchRect.bottom += padding;
                    touchRect.left -= padding;
                    touchRect.right += padding;

                    parentView.setTouchDelegate(new TouchDelegate(touchRect, childView));
                }
            });
        }
    }

    public TopicMagazinePickerCloud(Context context) {
        super(context);
        initialize(context);
    }

    public TopicMagazinePickerCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public TopicMagazinePickerCloud(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Shared by all three constructors, so the view is set up the same way however it is created.
     */
    private void initialize(Context context) {
        itemSpacing = context.getResources().getDimensionPixelSize(R.dimen.item_space_mini_adjusted);
        setHasFixedSize(true);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        setOverScrollMode(OVER_SCROLL_NEVER);

        adapter = new TopicPickerAdapter(this);
        setAdapter(adapter);
    }

    public final void reloadTopics() {
        // Cleared first so that an IOException leaves topicInfo null; the refresh that follows
        // then changes nothing.
        topicInfo = null;
        try {
            topicInfo = FlipboardManager.instance.getFirstLaunchTopicInfo();
        } catch (IOException e) {
            e.printStackTrace();
        }
        refreshPickerList();
    }

    public void setOnSelectedTopicsChangedListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Stores the listener instead of passing it to View, so dispatchTouchEvent can call it
     * directly.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The listener sees every event before normal dispatch, but its return value is ignored,
        // so it can watch touches without consuming them.
        if (touchListener != null) {
            touchListener.onTouch(this, event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Builds pickerList from topicInfo in a fixed order: header row, an optional hidden row of
     * publisher magazines kept as loadingRow, the magazine row, preselected topics, first-tranche
     * topics in order, then shuffled second-tranche topics. Third-tranche topics and the flattened
     * hierarchy are only queued. It runs only when topicInfo is non-null and a different object
     * from the one last built, so a second call with the same data does nothing.
     */
    public final void refreshPickerList() {
        PickerList list = pickerList;
        FirstLaunchTopicInfo info = topicInfo;
        List<TopicInfo> preselected = preselectedTopics;
        if (info != null && list.currentTopic != info) {
            // Reset whatever was built from the previous topic info.
            if (list.currentTopic != null) {
                list.rows.clear();
                list.topicRows.clear();
                list.magazineRowsByTopic.clear();
                list.pendingMagazineRows.clear();
                list.excludedIds.clear();
                list.remainingTopics.clear();
                list.shuffleBuffer.clear();
                list.topicQueue.clear();
            }
            list.currentTopic = info;
            // Duplicate checking and removal of the preselected topics both change info itself,
            // before any rows are built from it.
            if (FlipboardManager.instance.checkDuplicateTopics) {
                info.checkDuplicates();
            }
            info.removeTopics(preselected);
            // The remote ids of the user's current sections go into excludedIds, which filters the
            // publisher magazines below.
            for (Section section : FlipboardManager.instance.currentUser.sections) {
                list.excludedIds.add(section.tocSection.remoteid);
            }
            list.addHeaderRow();
            if (list.topRowDisplay == PickerList.TopMagazineRowDisplay.PUBLISHERS) {
                FirstLaunchPublisherMagazines publisherMagazines = FlipboardManager.instance.getFirstLaunchPublisherMagazines();
                if (publisherMagazines != null) {
                    MagazineRowItem row = new MagazineRowItem();
                    row.hidden = true;
                    row.hideContent = true;
                    // Only offer magazines the user doesn't already follow.
                    for (Magazine magazine : publisherMagazines.magazines) {
                        if (!list.excludedIds.contains(magazine.remoteid)) {
                            row.magazines.add(magazine);
                        }
                    }
                    // A row left empty after filtering is dropped, and loadingRow keeps its
                    // previous value.
                    if (!row.magazines.isEmpty()) {
                        list.loadingRow = row;
                    }
                }
            } else {
                PickerList.TopMagazineRowDisplay display = PickerList.TopMagazineRowDisplay.PRESELECTED;
            }
            list.addMagazineRow();
            // Preselected topics are marked selected and entered in topicsByRemoteId, so they
            // count as chosen before any tap; a later topic with the same remote id replaces the
            // earlier entry.
            if (preselected != null) {
                for (TopicInfo topic : preselected) {
                    topic.isSelected = true;
                    list.topicsByRemoteId.put(topic.remoteid, topic);
                }
                list.addTopics(preselected);
            }
            if (info.alwaysFirstTrancheTopics != null) {
                list.addTopics(info.alwaysFirstTrancheTopics);
            }
            if (info.secondTrancheTopics != null) {
                // Shuffles a copy, so the list in info keeps its order while the picker order
                // changes on every rebuild.
                ArrayList<TopicInfo> shuffled = new ArrayList<>(info.secondTrancheTopics);
                Collections.shuffle(shuffled);
                list.addTopics(shuffled);
            }
            if (info.thirdTrancheTopics != null) {
                list.remainingTopics.addAll(info.thirdTrancheTopics);
            }
            if (info.topicHierarchy != null) {
                // Flatten the hierarchy into parents followed by their children.
                List<TopicInfo> hierarchyTopics = new ArrayList<>();
                for (TopicInfo topic : info.topicHierarchy) {
                    hierarchyTopics.add(topic);
                    if (topic.children != null && !topic.children.isEmpty()) {
                        hierarchyTopics.addAll(topic.children);
                    }
                }
                Collections.shuffle(hierarchyTopics);
                list.topicQueue.addAll(hierarchyTopics);
            }
        }
    }

    public final void hideAllPickers() {
        pickerList.setDisplayState(PickerList.DisplayState.HIDE_ALL);
    }

    /**
     * Returns pickerList's own map rather than a copy, so it reflects later selections.
     */
    public Map<String, TopicInfo> getSelectedTopics() {
        return pickerList.topicsByRemoteId;
    }

    public Map<String, Magazine> getSelectedMagazines() {
        return pickerList.magazinesByRemoteId;
    }

    /**
     * Counts distinct ids, because shownTopics is a set.
     */
    public int getShownTopicsCount() {
        return shownTopics.size();
    }

    public int getShownMagazinesCount() {
        return shownMagazines.size();
    }
}
