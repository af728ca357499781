/*
 * Shows the current user's sections, minus cover stories, as a draggable grid with
 * pull-to-refresh, a delete target and an optional topic-picker tile. The grid is wired to
 * TocGridAdapter and to drag, touch and scroll listeners that share this fragment's fields. The
 * touch listener sets deleteHighlighted, the adapter reads it when a drop ends, and the scroll
 * listener records the visible range that refreshSections uses. The fragment observes the current
 * user from view creation until the view is destroyed, and it reloads the grid when the sections
 * change.
 */
package flipboard.gui.personal;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import flipboard.activities.BaseVisibleFragment;
import flipboard.app.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.FeedUpdateTask;
import flipboard.service.User;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class TocGridFragment extends BaseVisibleFragment implements SwipeRefreshLayout.OnRefreshListener, Observer {
    FLDynamicGridView gridView;
    SwipeRefreshLayout swipeRefresh;
    ImageButton deleteButton;
    /**
     * True while a dragged tile is over the delete button; the adapter clears it after deleting.
     */
    boolean deleteHighlighted;
    /**
     * Set once in onCreate. The adapter's view types and setSections both depend on it, so it must
     * be set before onCreateView.
     */
    boolean showTopicPicker;

    // Visible range of the grid, updated while scrolling
    int firstVisibleItem;
    int visibleItemCount;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTopicPicker = FlipboardManager.instance.shouldShowTopicPicker();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(inflater.getContext(), R.layout.toc_grid_fragment, null);
        deleteButton = (ImageButton) view.findViewById(R.id.left_drawer_toc_remove);

        gridView = (FLDynamicGridView) view.findViewById(R.id.left_drawer_toc_grid);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(R.color.brand_red);
        swipeRefresh.setOnRefreshListener(this);

        gridView.setViewAdapter(new TocGridAdapter(this));
        gridView.setOnDragListener(new TocGridDragListener(this));
        gridView.setOnTouchListener(new TocGridTouchListener(this));
        gridView.setOnScrollListener(new TocGridScrollListener(this));

        setSections(FlipboardManager.instance.currentUser.sections);
        // This registration is paired with the removal in onDestroyView, so notifications stop
        // once the views are gone.
        FlipboardManager.instance.currentUser.addObserver(this);

        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        FlipboardManager.instance.currentUser.removeObserver(this);
    }

    @Override
    public final void onVisible(boolean explicit) {
        super.onVisible(explicit);
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.toc).set(UsageEvent.CommonEventData.type, "all").submit();
    }

    void setSections(List<Section> sections) {
        // The list is copied so that removing cover stories and appending the picker never change
        // the user's own list. The list must be non-empty, because its first element is read
        // unconditionally.
        List<Section> sectionsToSet = new ArrayList<>(sections);

        Section coverStories = sectionsToSet.get(0);
        // Cover stories is dropped only when it comes first. This keeps grid position p aligned
        // with user.sections index p + 1, which the adapter relies on.
        if (coverStories != null && coverStories.isCoverStories()) {
            sectionsToSet.remove(0);
        }

        if (showTopicPicker) {
            // Add synthetic section with topic picker
            Section topicPicker = new Section("synthetic/topicPicker", null, null, null, true);
            // The picker tile is always appended last and carries the current user's id.
            topicPicker.tocSection.userid = FlipboardManager.instance.currentUser.userId;
            sectionsToSet.add(topicPicker);
        }

        gridView.setItems(sectionsToSet);
    }

    @Override
    public final void onRefresh() {
        for (Section section : FlipboardManager.instance.currentUser.sections) {
            // Zeroing every version makes each section pass the ten-minute age check in
            // refreshSections, once the device has been running longer than that.
            section.version = 0;
        }
        refreshSections(true);
    }

    final void refreshSections(final boolean immediately) {
        FeedUpdateTask updateTask = FlipboardManager.instance.getFlap().createUpdateTask(FlipboardManager.instance.currentUser, immediately);
        // Caps the task at two items per section.
        updateTask.itemLimit = 2;

        final List<Section> sections = new ArrayList<>(FlipboardManager.instance.currentUser.sections);

        // Indexes are into currentUser.sections, where 0 is cover stories, so the start is at
        // least 1. Two tiles of margin are added before and after. Example: firstVisibleItem 5
        // with 6 visible gives indexes 4 to 13.
        int visibleSectionStartIndex = Math.max(firstVisibleItem + 1 - 2, 1);
        // The end index is exclusive and capped at the list size, so the log prints end minus one
        // as the last index refreshed.
        int visibleSectionEndIndex = Math.min(firstVisibleItem + 1 + visibleItemCount + 2, sections.size());

        Log.get("toc").info(String.format("Attempting to refresh sections %s to %s", visibleSectionStartIndex, visibleSectionEndIndex - 1));

        // A section's version is compared against elapsedRealtime, so only sections whose version
        // lies more than ten minutes in the past are added.
        long now = SystemClock.elapsedRealtime();
        // Only refresh sections not updated recently
        for (int i = visibleSectionStartIndex; i < visibleSectionEndIndex; i++) {
            Section section = sections.get(i);
            if (now - section.version > 10 * 60 * 1000 /* 10 minutes */) {
                Log.get("toc").info(String.format("Refreshing %s: %s", i, section.getTitle()));
                updateTask.addSection(section, null, null);
            }
        }

        // The spinner check runs 800 ms later whether or not any section was added, and it stops
        // the spinner if it is still showing.
        FlipboardManager.instance.postDelayedToMain(800, new DelayedRefreshRunnable(this));
        updateTask.enqueue();
    }

    @Override
    public final void onNotify(Object o, Object arg, Object arg2) {
        User user = (User) o;
        User.Message message = (User.Message) arg;

        // The grid update is handed to the main thread because it changes views; other message
        // types are ignored.
        if (message == User.Message.SECTIONS_CHANGED) {
            FlipboardManager.instance.runOnMainThread(new SectionsChangedRunnable(this, user));
        }
    }
}
