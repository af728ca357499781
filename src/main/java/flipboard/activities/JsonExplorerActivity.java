/*
 * A debug screen for browsing the JSON behind the current user's sections and feed items, one
 * level per activity instance. onCreate reads sectionId, feedItemId and displayType from the
 * intent and resolves the section and item through the current user. It then fills either the list
 * or the JSON text according to the display type. Tapping a row starts a new instance of this same
 * activity one level deeper. TOP offers the levels reachable from the given ids, ALL_SECTIONS
 * lists every section, SECTION lists a section's items (loading them first if there are none), and
 * ITEM shows a group's children or JSON that is pretty-printed on a background thread.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.Observer;

import java.util.ArrayList;
import java.util.List;

public class JsonExplorerActivity extends FlipboardActivity {

    /**
     * The levels of the explorer, passed between instances as a serializable extra; if the extra
     * is missing, onCreate uses TOP.
     */
    enum DisplayType {
        ALL_SECTIONS,
        SECTION,
        ITEM,
        TOP
    }

    @Bind(R.id.debug_listview)
    ListView listView;

    @Bind(R.id.json)
    TextView json;

    @Bind(R.id.loading)
    ProgressBar loadingIndicator;

    @Bind(R.id.toolbar)
    FLToolbar toolbar;

    String sectionId;
    String feedItemId;
    DisplayType displayType;
    FeedItem feedItem;
    Section section;
    /**
     * Set only when a SECTION screen found no items and started a load, so that onDestroy knows to
     * unregister it.
     */
    Observer<Section, Section.Message, Object> sectionListener;

    /**
     * Holds the list's current adapter; onResume refreshes it on the ALL_SECTIONS screen.
     */
    JsonAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.json_explorer_layout);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        sectionId = intent.getStringExtra("sectionId");
        feedItemId = intent.getStringExtra("feedItemId");
        section = FlipboardManager.instance.currentUser.findSection(sectionId);

        // If no section matches the id, section is null, and feedItem is then null without any
        // lookup.
        feedItem = section != null ? section.findItem(feedItemId) : null;

        displayType = (DisplayType) intent.getSerializableExtra("displayType");
        if (displayType == null) displayType = DisplayType.TOP;

        // SECTION reads its items from section, and ITEM falls back to section when no item
        // matches, so both need a section or the activity closes.
        if (section == null && (displayType == DisplayType.SECTION || displayType == DisplayType.ITEM)) {
            finish();
            return;
        }

        switch (displayType) {
            case ALL_SECTIONS: {
                toolbar.setTitle("JSON Explorer");
                List<Section> sections = FlipboardManager.instance.currentUser.sections;
                adapter = new SectionAdapter(this, sections);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Section section = (Section) parent.getItemAtPosition(position);
                        Intent intent = new Intent(JsonExplorerActivity.this, JsonExplorerActivity.class);
                        // Only the remote id and the display type are passed. With no feedItemId,
                        // the new instance resolves no item.
                        intent.putExtra("sectionId", section.tocSection.remoteid);
                        intent.putExtra("displayType", DisplayType.SECTION);
                        startActivity(intent);
                    }
                });
                break;
            }
            case SECTION: {
                // The header button opens ITEM with only the section id. With no item to match,
                // that level pretty-prints the section's tocSection.
                Button sectionLabelButton = new Button(this);
                sectionLabelButton.setText("Section JSON");
                sectionLabelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(createIntent(DisplayType.ITEM, sectionId, null));
                    }
                });
                listView.addHeaderView(sectionLabelButton);

                List<FeedItem> items = section.getItems();
                // An empty section is loaded first, and its items are shown once END_UPDATE
                // arrives. The view changes are posted through runOnMainThread.
                if (items.size() == 0) {
                    loadingIndicator.setVisibility(View.VISIBLE);
                    sectionListener = new Observer() {
                        @Override
                        public void onNotify(Object observable, Object message, Object arg) {
                            if (Section.Message.END_UPDATE.equals(message)) {
                                FlipboardManager.instance.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingIndicator.setVisibility(View.GONE);
                                        showItems(section.getItems(), section.getTitle());
                                    }
                                });
                            }
                        }
                    };
                    // The observer is registered before the load starts, so the END_UPDATE of that
                    // load reaches it.
                    section.addObserver(sectionListener);
                    section.loadItemsWithCallback(false, null, null);
                } else {
                    showItems(items, section.getTitle());
                }
                break;
            }
            case ITEM: {
                // A group item lists its children. Any other item shows its own JSON, with the
                // list hidden and gestures turned off while the text fills in.
                if (feedItem != null) {
                    if (feedItem.isGroup()) {
                        showItems(feedItem.items, feedItem.getTitle());
                    } else {
                        listView.setVisibility(View.GONE);
                        gesturesEnabled = false;
                        loadingIndicator.setVisibility(View.VISIBLE);
                        loadJson(feedItem);
                        if (feedItem.title == null || feedItem.title.length() == 0) {
                            toolbar.setTitle("~ No Title Found ~");
                        } else {
                            toolbar.setTitle(feedItem.title);
                        }
                    }
                } else {
                    // No item matched the id, so the section's tocSection JSON is shown instead.
                    listView.setVisibility(View.GONE);
                    gesturesEnabled = false;
                    loadingIndicator.setVisibility(View.VISIBLE);
                    loadJson(section.tocSection);
                    toolbar.setTitle(section.getTitle());
                }
                break;
            }
            case TOP:
            default: {
                // Offers ITEM and SECTION only when those ids resolved, then always ALL_SECTIONS.
                // For example, a resolved section with no item gives the list SECTION,
                // ALL_SECTIONS.
                if (feedItem != null || section != null) {
                    toolbar.setTitle("JSON Explorer");
                    ArrayList<DisplayType> types = new ArrayList<DisplayType>();
                    if (feedItem != null) types.add(DisplayType.ITEM);
                    if (section != null) types.add(DisplayType.SECTION);
                    types.add(DisplayType.ALL_SECTIONS);

                    DisplayTypeAdapter adapter = new DisplayTypeAdapter(this, types);
                    listView.setAdapter(adapter);

                    // This local adapter shadows the field, so the field is never set on the TOP
                    // path; the final copy exists for the anonymous listener.
                    final DisplayTypeAdapter finalAdapter = adapter;
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            DisplayType type = finalAdapter.getItem(position);
                            Intent intent = createIntent(type, sectionId, feedItemId);
                            startActivity(intent);
                        }
                    });
                } else {
                    // With neither id resolved, TOP jumps straight to ALL_SECTIONS, and this
                    // instance stays open underneath it.
                    startActivity(createIntent(DisplayType.ALL_SECTIONS, null, null));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The section adapter holds the user's own sections list, so notifying it redraws any
        // changes made to that list while the screen was away.
        if (displayType == DisplayType.ALL_SECTIONS && adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer is set only on the SECTION path for an empty section, so it is removed only
        // when present.
        if (sectionListener != null && section != null) {
            section.removeObserver(sectionListener);
        }
    }

    /**
     * Builds an intent for another instance of this activity. A null id is stored as a null extra,
     * and onCreate reads it back as null.
     */
    public final Intent createIntent(DisplayType display, String section, String feedItem) {
        Intent intent = new Intent(this, JsonExplorerActivity.class);
        intent.putExtra("sectionId", section);
        intent.putExtra("feedItemId", feedItem);
        intent.putExtra("displayType", display);
        return intent;
    }

    @Override protected final void applyOrientation() {
        // Rotation on this screen follows the user's setting.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /**
     * Pretty-prints object.toString() on a background thread, then sets the text and hides the
     * spinner on the main thread. A null result from prettyPrintJson shows a fallback message
     * instead.
     */
    private void loadJson(final Object object) {
        FlipboardManager.instance.runInBackground("JsonExplorer", new Runnable() {
            @Override
            public void run() {
                final String prettyString = CommonUtils.prettyPrintJson(object.toString());
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        json.setText(prettyString == null ? "Could not load JSON" : prettyString);
                        loadingIndicator.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Replaces the adapter and the click handler. Tapping a row opens ITEM for that item's id,
     * under the same sectionId.
     */
    private void showItems(final List<FeedItem> items, String title) {
        // show List of FeedItems
        toolbar.setTitle(title);
        adapter = new FeedItemAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FeedItem feedItem = (FeedItem)parent.getItemAtPosition(position);
                Intent intent = new Intent(JsonExplorerActivity.this, JsonExplorerActivity.class);
                intent.putExtra("sectionId", sectionId);
                intent.putExtra("feedItemId", feedItem.id);
                intent.putExtra("displayType", DisplayType.ITEM);
                startActivity(intent);
            }
        });
    }

    @Override
    public final String getScreenName() {
        return "json_explorer";
    }

    /** A list of the explorer's entries, one line of text each. */
    abstract static class JsonAdapter<T> extends BaseAdapter {
        final Context context;
        final List<T> entries;

        JsonAdapter(Context context, List<T> entries) {
            this.context = context;
            this.entries = entries;
        }

        /** The line shown for an entry. */
        abstract String label(T entry);

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public T getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given. New rows come from the platform's one-line
            // layout, whose root is a TextView.
            TextView text = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
            text.setText(label(getItem(position)));
            return text;
        }
    }

    /** The user's sections, by title and id. */
    static final class SectionAdapter extends JsonAdapter<Section> {
        SectionAdapter(Context context, List<Section> sections) {
            super(context, sections);
        }

        @Override
        String label(Section section) {
            // For example, a section titled News with remote id abc is shown as "News (abc)".
            return section.getTitle() + " (" + section.tocSection.remoteid + ")";
        }
    }

    /** What can be explored from here. */
    static final class DisplayTypeAdapter extends JsonAdapter<DisplayType> {
        DisplayTypeAdapter(Context context, List<DisplayType> types) {
            super(context, types);
        }

        @Override
        String label(DisplayType type) {
            // Shows the constant's name, such as ALL_SECTIONS.
            return type.name();
        }
    }

    /** A section's items, by type and title. */
    static final class FeedItemAdapter extends JsonAdapter<FeedItem> {
        FeedItemAdapter(Context context, List<FeedItem> items) {
            super(context, items);
        }

        @Override
        String label(FeedItem item) {
            // Shows the type, then the title. For example, type status with title Hi gives
            // "status: Hi".
            return item.type + ": " + item.getTitle();
        }
    }
}
