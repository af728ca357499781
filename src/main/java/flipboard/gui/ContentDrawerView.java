/*
 * Wraps one inflated drawer level: onFinishInflate connects the list, its adapter and an optional
 * empty view, and the setters store or pass on the level's data. setItems must wait until
 * inflation has created the adapter. showEmpty posts showEmptyState to the view's queue, which
 * swaps the list's empty container for a no-content panel and marks the level as having no
 * content.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.ContentDrawerListItem;

import java.util.List;

/**
 * One level of the content drawer (layout content_drawer_menu): a titled list of sections,
 * services or folders, with an empty state when a service returns nothing.
 */
public class ContentDrawerView extends LinearLayout {

    public EditableListView listView;
    public ContentDrawerAdapter adapter;
    public boolean hasContent = true;
    public String title;
    public String description;
    public String serviceId;
    public String pageKey;

    public ContentDrawerView(Context context) {
        super(context);
    }

    public ContentDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (EditableListView) findViewById(R.id.menu_list_common);
        // The context must be a FlipboardActivity, or this cast throws a ClassCastException during
        // inflation.
        adapter = new ContentDrawerAdapter((FlipboardActivity) getContext());
        listView.setAdapter(adapter);
        View empty = findViewById(R.id.empty_container);
        // Layouts without an empty_container keep the list without an empty view instead of
        // failing.
        if (empty != null) {
            listView.setEmptyView(empty);
        }
    }

    public void setTitleAndDescription(String title, String description) {
        this.title = title;
        this.description = description;
        // Only the title reaches the screen here; the description is stored in the field and
        // nothing more.
        TextView titleView = (TextView) findViewById(R.id.empty_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    /**
     * Throws a NullPointerException if called before onFinishInflate, because adapter is still
     * null then.
     */
    public void setItems(List<ContentDrawerListItem> items) {
        adapter.setItems(items);
    }

    public void setHasContent(boolean hasContent) {
        this.hasContent = hasContent;
    }

    /** The text shown when the level has no items; null shows none. */
    public void setEmptyMessage(String message) {
        TextView emptyText = (TextView) findViewById(R.id.empty_text);
        if (emptyText != null) {
            emptyText.setText(message);
            // GONE rather than INVISIBLE, so a null message takes up no space in the layout.
            emptyText.setVisibility(message == null ? GONE : VISIBLE);
        }
    }

    /** Shows the no-content message in place of the list; may be called off the main thread. */
    public void showEmpty() {
        // post queues the work on the view's message queue, so showEmptyState touches the views on
        // the main thread.
        post(new Runnable() {
            @Override
            public void run() {
                showEmptyState();
            }
        });
    }

    public void showEmptyState() {
        hasContent = false;
        View noContent = findViewById(R.id.no_content);
        if (noContent != null) {
            noContent.setVisibility(VISIBLE);
        }
        View empty = findViewById(R.id.empty_container);
        if (empty != null) {
            // Hides the list's normal empty container so that only the no-content panel remains
            // visible.
            empty.setVisibility(GONE);
        }
        FLStaticTextView description = (FLStaticTextView) findViewById(R.id.no_content_description);
        // Fills in the default text only when the description is blank, so text set earlier is
        // kept.
        if (description != null && description.getText().length() == 0) {
            description.setText(R.string.no_items);
        }
    }
}
