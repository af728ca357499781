/*
 * Shows a search field whose typed text becomes a delayed search, with results in one list and a
 * recent/trending suggestion list on a second page of a ViewFlipper. Text edits, the delay timer,
 * search callbacks and local matches all pass through handleInput, a small state machine over
 * IDLE, DELAYING, SEARCHING and DONE. Inputs from other threads go through postInput, which hands
 * them to a closure run on the main thread. A search first matches up to three of the user's own
 * profile, sections and magazines locally, then calls the SearchRequest; callbacks whose listener
 * or query no longer match the current ones are dropped. Results arrive either as whole category
 * lists or one item at a time, where addSearchResult sorts rows with compare and holds back rows
 * of long collapsed categories. Submitted queries are kept as recent searches in shared
 * preferences, and each completed search submits a usage event.
 */
package flipboard.gui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.ConfigService;
import flipboard.model.Magazine;
import flipboard.model.RecentTrendingSearchItem;
import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.model.TocSection;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.LocalSearchItem;
import flipboard.service.SearchRequest;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.ActionQueue;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;
import flipboard.util.NavigationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * Acts as its own text watcher, list click listener, editor-action listener and comparator; the
 * comparator orders the row segment that addSearchResult re-sorts.
 */
public class FLSearchView extends FLRelativeLayout
        implements TextWatcher, AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
        Comparator<SearchResultItem> {
    public static final Log log = Log.get("flsearchview");

    /**
     * Bundle key under which saveState stores the raw search text and restoreState reads it back.
     */
    public static String searchTextKey = "search_text";
    /**
     * Both flags are false in the China build: no footer row is inflated, and the keyboard's
     * search key feeds a TEXT_CHANGED input instead of opening a direct search section.
     */
    private static final boolean thirdPartySearchEnabled = !FlipboardManager.isChinaBuild;
    private static final boolean footerEnabled = !FlipboardManager.isChinaBuild;

    /**
     * While the result list's first visible position is below this value, each streamed result
     * posts a task to the list.
     */
    int scrollThreshold;

    protected ProgressBar spinner;
    protected EditText searchEditText;
    protected ListView recentTrendingList;
    protected ViewFlipper lowerViewFlipper;
    ListView resultList;
    /**
     * One request object for the view's life; its query and searchType are read back in
     * handleInput to reject stale callbacks and to choose follow-up searches.
     */
    protected flipboard.service.SearchRequest searchManager;
    protected FlipboardActivity activity;
    /**
     * Maps a result's category key to its SearchCategory, so addSearchResult creates a category's
     * header rows only once; emptied by clearSearchResults.
     */
    Map<String, SearchCategory> categoryGroups;
    private List<String> recentSearches;
    /**
     * Category-list names that already have a top header row; after a FULL search its size is
     * reported as the category count.
     */
    HashSet<String> seenCategoryLists;
    private RecentTrendingSearchAdapter recentTrendingAdapter;
    /**
     * Backing list of the suggestion page: a recent header and its entries first, then a trending
     * header and its entries; saveRecentSearch relies on this order.
     */
    List<RecentTrendingSearchItem> recentTrendingItems;
    /**
     * Clickable row added below the results; null when footerEnabled is false, and each use checks
     * for that.
     */
    View footerView;
    SearchResultAdapter searchAdapter;
    private final FlipboardManager.RootScreenStyle rootScreenStyle;

    /**
     * IDLE shows the suggestion page and every other state shows the result page (see the end of
     * handleInput). DELAYING waits out the 250 ms delay, SEARCHING has a request out, DONE has a
     * completed one.
     */
    enum State {
        IDLE, DELAYING, SEARCHING, DONE
    }

    /**
     * Events fed to handleInput; the search callbacks carry the listener that made the request as
     * their first argument.
     */
    enum Input {
        ENTER_PRESSED, TEXT_CHANGED, DELAY_TIMER_FIRED, SEARCH_ONE_RESULT, SEARCH_RESULTS, SEARCH_COMPLETE, LOCAL_SEARCH_COMPLETE
    }

    /**
     * Names reported as item_type in the usage event: a fresh search, an extra page for one
     * category, or a FULL search.
     */
    private enum ResultType {
        initial_search, more_results, third_party_search
    }

    /**
     * Values for the usage event sent on SEARCH_COMPLETE: category count, rows shown, whether
     * results arrived and whether a top-result category came first.
     */
    int resultCount = 0;
    int resultsShown = 0;
    boolean hasResults;
    boolean hasTopResult;
    String resultType = null;
    String lastQuery;
    State state = State.IDLE;
    /**
     * Start of the adapter segment that addSearchResult re-sorts; rows before it stay put. It
     * grows by batchCount after a MEDIUM search and returns to 0 in clearSearchResults.
     */
    int searchOffset = 0;
    int batchCount = 0;
    /**
     * This listener and localSearchHandler are compared by identity with args[0] in handleInput,
     * so callbacks from any other listener object are ignored.
     */
    protected flipboard.service.SearchCallback searchListener;
    /**
     * Pending delay task, or null; cancelDelayTimer cancels and clears it before a new one is
     * scheduled.
     */
    TimerTask delayTimer;
    protected flipboard.service.SearchResultsListener localSearchHandler;
    /**
     * Ids and items from the latest local match, stored on LOCAL_SEARCH_COMPLETE; the ids keep
     * streamed results from repeating local rows, and the items are merged into category results.
     */
    HashSet<String> localResultIds;
    List<SearchResultItem> localResults;

    public FLSearchView(Context context) {
        this(context, null);
    }

    public FLSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Uses the tab-style layout when the root screen style is TAB, otherwise the classic one. The
     * request and both listeners are created once here and kept, which the identity checks in
     * handleInput depend on.
     */
    public FLSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rootScreenStyle = FlipboardManager.instance.getRootScreenStyle();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(rootScreenStyle == FlipboardManager.RootScreenStyle.TAB ? R.layout.search_view_new : R.layout.search_view, this, true);

        if (footerEnabled) {
            footerView = inflater.inflate(R.layout.search_results_footer, null);
            footerView.setOnClickListener(new FLSearchViewClosure(this));
        }

        searchManager = new SearchRequest();
        searchListener = new FLSearchViewClosure5(this);
        localSearchHandler = new FLSearchViewClosure6(this);
    }

    /**
     * Saves the current query as a recent search on any tap, then acts only on rows of the result
     * adapter, unwrapped from HeaderViewListAdapter because adding a footer view makes the list
     * wrap its adapter.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Adapter adapter = adapterView.getAdapter();
        saveRecentSearch();
        if ((adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter) instanceof SearchResultAdapter) {
            SearchResultItem sri = (SearchResultItem) resultList.getItemAtPosition(position);
            String query = searchEditText.getText().toString();
            // A 'more' row starts a MORE search with the category's remoteid, passing the tapped
            // position along; a SEARCH_RESULTS input carrying a position but no categories removes
            // the row at that position.
            if (sri.feedType.contains(SearchResultItem.FEED_TYPE_MORE)) {
                state = State.SEARCHING;
                resultsShown = 0;
                searchManager.search(query.trim(), Flap.SearchType.MORE, searchListener, (String) sri.remoteid, position);
            } else if (sri.feedType.contains(SearchResultItem.FEED_TYPE_COLLAPSED)) {
                // A collapsed row is the SearchCategory object itself, added as a row by
                // addSearchResult, so this cast holds.
                SearchCategory searchCategory = (SearchCategory) sri;
                searchCategory.expand();
            } else if (sri.feedType.contains(SearchResultItem.FEED_TYPE_LOADING) ||
                    sri.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_SUB) ||
                    sri.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_TOP) ||
                    sri.feedType.contains(SearchResultItem.FEED_TYPE_TOPIC)) {
                // ignore
            } else {
                // Any other row opens as a section built from the item.
                Section section = new Section(sri);
                // check if this is top result
                boolean isTopResult = false;
                // A row counts as the top result only at position 1, directly under a row at
                // position 0 whose category contains the top-result marker; the flag goes into the
                // search event as 1 or 0.
                if (position == 1) {
                    SearchResultItem item = (SearchResultItem) resultList.getItemAtPosition(0); // get header view
                    if (item != null && item.category != null && item.category.contains(SearchResultItem.FEED_TYPE_TOP_RESULT)) {
                        isTopResult = true;
                    }
                }

                // The search event records the query, the item and the top-result flag before the
                // section opens.
                ActionQueue.createSearchEvent(query, sri, isTopResult ? 1 : 0).submit();
                openSection(section);
            }
        }
    }

    /**
     * Static forwarder to the private openSection, taking the view as a parameter.
     */
    static void openSection(FLSearchView view, Section section) {
        view.openSection(section);
    }

    private void openSection(Section section) {
        NavigationHelper.openSection(activity, section, "search");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The hosting context must be a FlipboardActivity; the cast throws ClassCastException
        // otherwise.
        activity = (FlipboardActivity) getContext();
        FlipboardActivity context = (FlipboardActivity) getContext();
        searchAdapter = new SearchResultAdapter(context);
        resultList = (ListView) findViewById(R.id.search_result_list_view);

        boolean needFooterWorkaround = footerView != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
        if (needFooterWorkaround) {
            // before KitKat a footer added after setAdapter is ignored unless one was present when the adapter was set
            resultList.addFooterView(footerView);
        }
        resultList.setAdapter(searchAdapter);
        if (needFooterWorkaround) {
            resultList.removeFooterView(footerView);
        }

        resultList.setOnItemClickListener(this);
        resultList.setOnScrollListener(new FLSearchViewClosure7(this));

        lowerViewFlipper = (ViewFlipper) findViewById(R.id.content_drawer_lower_view_flipper);

        categoryGroups = new ArrayMap<>();
        recentSearches = new ArrayList<>();
        seenCategoryLists = new HashSet<>();
        spinner = (ProgressBar) findViewById(R.id.spinner);
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchEditText.clearFocus();
        searchEditText.setOnFocusChangeListener(new FLSearchViewClosure8(this));
        searchEditText.setOnEditorActionListener(this);
        searchEditText.addTextChangedListener(this);
        recentTrendingList = (ListView) lowerViewFlipper.findViewById(R.id.recent_trending_list_view);
        recentTrendingItems = new ArrayList<>();
        // Recent searches saved by saveRecentSearch as a JSON list are added first, so their
        // header lands at index 0; an empty string means none were saved.
        String json = FlipboardManager.instance.preferences.getString("recent_search_suggestions", "");
        if (!json.isEmpty()) {       //recentSearch suggestions loading from SharedPreference
            addRecentSection(JsonUtils.listFromJson(json, new FLSearchViewClosure9(this)), context.getResources().getString(R.string.recent_searches));
        }
        // The trending list lives on the shared FlipboardManager and is created empty if absent;
        // addRecentSection then adds nothing for it, not even a header.
        if (FlipboardManager.instance.stringList == null) {
            FlipboardManager.instance.stringList = new ArrayList<>();
        }
        addRecentSection(FlipboardManager.instance.stringList, context.getResources().getString(R.string.trending_searches));

        recentTrendingAdapter = new RecentTrendingSearchAdapter(context, recentTrendingItems);
        recentTrendingList.setAdapter(recentTrendingAdapter);
        recentTrendingList.setOnItemClickListener(new FLSearchViewClosure10(this));

    }

    /**
     * Appends a header row, then one row per string; an empty list adds nothing, so a header
     * appears only when it has entries.
     */
    private void addRecentSection(List<String> list, String header) {
        int listSize = list.size();
        if (listSize > 0) {
            addRecentItem(recentTrendingItems.size(), header, true);
            for (int i = 0; i < listSize; i++) {
                addRecentItem(recentTrendingItems.size(), list.get(i), false);
            }
        }
    }

    /**
     * Moves the trimmed query to the top of the recent block and persists that block; a blank
     * query changes nothing.
     */
    final void saveRecentSearch() {
        String temp;
        String query = searchEditText.getText().toString();
        query = query.trim();
        if (query.isEmpty()) {
            return;
        }
        // Adds the recent header at index 0 when the list is empty or starts with another header,
        // such as when only trending entries exist.
        if (recentTrendingItems.isEmpty() || !recentTrendingItems.get(0).itemText.equals(activity.getResources().getString(R.string.recent_searches))) {
            addRecentItem(0, activity.getResources().getString(R.string.recent_searches), true);
        }
        boolean duplicate = false;
        // Scans recent entries up to the next header. A case-insensitive match, or reaching index
        // 5, removes that row and puts the query at index 1: with recents A B C D E at 1..5 and a
        // new query F, E is dropped and the block becomes F A B C D. A repeated query moves to the
        // top rather than appearing twice.
        for (int j = 1; j < recentTrendingItems.size(); j++) {
            if (!recentTrendingItems.get(j).isHeaderTitle) {
                if (query.toLowerCase().equals(recentTrendingItems.get(j).itemText.toLowerCase()) || j == 5) {
                    recentTrendingItems.remove(j);
                    addRecentItem(1, query, false);
                    duplicate = true;
                    break;
                }
                continue;
            } else {
                break;
            }
        }
        // No match within fewer than five entries: the query is simply inserted at the top.
        if (!duplicate) {
            addRecentItem(1, query, false);
        }
        recentTrendingAdapter.notifyDataSetChanged();
        // Collects the entries from index 1 up to the next header and writes them as JSON under
        // the key onFinishInflate reads.
        List<String> recentList = new ArrayList<>();
        for (int j = 1; j < recentTrendingItems.size(); j++) {
            if (!recentTrendingItems.get(j).isHeaderTitle) {
                temp = recentTrendingItems.get(j).itemText;
                recentList.add(temp);
            } else {
                break;
            }
        }
        String jsonString = JsonUtils.toJson(recentList);
        FlipboardManager.instance.preferences.edit().putString("recent_search_suggestions", jsonString).apply();
    }

    private void addRecentItem(int index, String itemText, boolean isHeaderTitle) {
        RecentTrendingSearchItem searchItem = new RecentTrendingSearchItem();
        searchItem.itemText = itemText;
        searchItem.isHeaderTitle = isHeaderTitle;
        recentTrendingItems.add(index, searchItem);
    }

    /**
     * Removes the editor-action listener and the text watcher so later edits no longer reach
     * handleInput; the focus listener and list listeners stay attached.
     */
    public final void detachListeners() {
        if (searchEditText != null) {
            searchEditText.setOnEditorActionListener(null);
            searchEditText.removeTextChangedListener(this);
        }
    }

    /**
     * Returns false and does nothing while IDLE or before inflation. Otherwise it hides the
     * keyboard and clears the text; clearing fires afterTextChanged, whose TEXT_CHANGED input with
     * an empty query clears the results, and then the state is forced to IDLE.
     */
    public final boolean resetSearch() {
        boolean result = false;
        if (state != State.IDLE && searchEditText != null) {

            InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

            searchEditText.setText("");
            searchEditText.clearFocus();
            showRecentList();
            state = State.IDLE;
            result = true;
        }
        return result;
    }

    /**
     * Acts only from IDLE: shows the suggestion page and focuses the field; in other states the
     * current results stay on screen.
     */
    public final void openSearch() {
        FlipboardUtil.assertUiThread("FLSearchView:onSearchClicked");
        if(state == State.IDLE) {
            showRecentList();
            if (searchEditText != null) {
                searchEditText.requestFocus();
            }
        }
    }

    /**
     * Setting the text fires the text watcher, so a non-blank query starts the usual delay and
     * search.
     */
    public void setSearchQuery(String query){
        FlipboardUtil.assertUiThread("FLSearchView:onSearchClicked");
        if (searchEditText != null) {
            searchEditText.setText(query);
        }
    }

    /**
     * Child 1 of the flipper is the recent/trending page and child 0 the result page.
     */
    private void showRecentList() {
        if (lowerViewFlipper.getDisplayedChild() != 1) {
            lowerViewFlipper.setDisplayedChild(1);
        }
    }

    /**
     * Lets callers off the main thread feed an input; the closure runs on the main thread, where
     * handleInput may touch views.
     */
    final void postInput(final Input input, final Object... args) {
        FlipboardManager.instance.runOnMainThread(new FLSearchViewClosure11(this, input, args));
    }

    /**
     * Applies one input, then switches the flipper page if the state changed. Callback arguments
     * go by position: args[0] is the listener; args[1] is the query for SEARCH_RESULTS and
     * SEARCH_COMPLETE; args[2] is the item, category list or start time.
     */
    final void handleInput(Input input, Object... args) {
        State lastState = state;

        switch (input) {
            case ENTER_PRESSED: {
                InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                cancelDelayTimer();
                // Enter starts a search only while a delay is pending; the timer was just
                // cancelled, so the search goes out at once instead of after the delay.
                if (state == State.DELAYING) {
                    String query = searchEditText.getText().toString();
                    query = query.trim();
                    if (!SearchRequest.isNonBlank(query)) {
                        state = State.IDLE;
                        break;
                    }
                    // When offline, a failure toast shows and the state stays DELAYING with no
                    // timer, so only another edit or Enter retries.
                    if (!NetworkManager.instance.isOnline()) {
                        ProgressToast.showFailure((FlipboardActivity) getContext(), getContext().getString(R.string.network_not_available));
                        break;
                    }
                    clearSearchResults();
                    state = State.SEARCHING;
                    searchManager.search(query, Flap.SearchType.MEDIUM2, searchListener, null, -1);
                }
                break;
            }
            // Each edit restarts the delay: a non-blank query enters DELAYING and schedules a task
            // on the shared timer 250 ms out, so quick typing yields one search after the last
            // keystroke. An empty query clears results without changing the state.
            case TEXT_CHANGED: {
                cancelDelayTimer();
                String query = searchEditText.getText().toString();
                query = query.trim();
                if (query.length() > 0) {
                    if (!SearchRequest.isNonBlank(query)) {
                        state = State.IDLE;
                        break;
                    }
                    searchAdapter.notifyDataSetChanged();
                    state = State.DELAYING;
                    cancelDelayTimer();
                    delayTimer = new FLSearchViewClosure3(this);
                    FlipboardManager.instance.timer.schedule(delayTimer, 250L);
                } else {
                    clearSearchResults();
                }
                break;
            }
            // Acts only while still DELAYING, so a timer firing after the state has moved on does
            // nothing.
            case DELAY_TIMER_FIRED: {
                if (state == State.DELAYING) {
                    String uncleaned = searchEditText.getText().toString();
                    String query = uncleaned.trim();
                    if (!SearchRequest.isNonBlank(query)) {
                        state = State.IDLE;
                        break;
                    }
                    state = State.SEARCHING;
                    if (spinner != null) {
                        spinner.setVisibility(View.VISIBLE);
                    }
                    resultsShown = 0;
                    // local search: match the query against the user's profile, sections and magazines
                    Map<String, ConfigService> configServices = FlipboardManager.instance.serviceMap;
                    // Registers a flipsearch service in the shared service map if none is there,
                    // with the section-list subsection method.
                    if (!configServices.containsKey("flipsearch")) {
                        ConfigService service = new ConfigService();
                        service.id = "flipsearch";
                        service.subsectionMethodName = "v1/social/sectionList";
                        configServices.put("flipsearch", service);
                    }
                    // The local index of profile, visible sections and magazines is built only
                    // while localItems is null and is then reused for later queries; entries
                    // without a remote id are left out.
                    if (searchManager.localItems == null) {
                        searchManager.localItems = new ArrayList<>();
                        // The profile is added only for a signed-in user whose profile section has
                        // a remote id.
                        if (FlipboardManager.instance.currentUser.hasUserId()) {
                            Account account = FlipboardManager.instance.currentUser.getAccountByService("flipboard");
                            if (account.userService.profileSection != null && account.userService.profileSection.remoteid != null) {
                                searchManager.localItems.add(new LocalSearchItem(account));
                            }
                        }
                        List<Section> sections = FlipboardManager.instance.currentUser.sections;
                        if (sections != null) {
                            for (Section section : sections) {
                                TocSection tocSection = section.tocSection;
                                if (tocSection != null && tocSection.remoteid != null && !section.isHidden()) {
                                    searchManager.localItems.add(new LocalSearchItem(section));
                                }
                            }
                        }
                        List<Magazine> magazines = FlipboardManager.instance.currentUser.getMagazines();
                        if (magazines != null) {
                            for (Magazine magazine : magazines) {
                                if (magazine.remoteid != null) {
                                    searchManager.localItems.add(new LocalSearchItem(magazine));
                                }
                            }
                        }
                    }
                    List<SearchResultItem> localMatches = new ArrayList<>();
                    HashSet<String> matchedIds = new HashSet<>();
                    for (LocalSearchItem localItem : searchManager.localItems) {
                        // Takes up to three entries whose searchText contains the lowercased
                        // query, skipping repeats of a remote id; the query "Tech" is matched as
                        // "tech".
                        if (localItem.remoteid == null || !localItem.searchText.contains(query.toLowerCase()) || matchedIds.contains(localItem.remoteid)) {
                            continue;
                        }
                        localMatches.add(localItem);
                        matchedIds.add(String.valueOf(localItem.remoteid));
                        if (localMatches.size() == 3) {
                            break;
                        }
                    }
                    // Local matches are handed to the local handler before the remote MEDIUM2
                    // search is sent.
                    localSearchHandler.onResults(localMatches, matchedIds);
                    searchManager.search(query, Flap.SearchType.MEDIUM2, searchListener, null, -1);
                }
                break;
            }
            case SEARCH_ONE_RESULT: {
                // A streamed result from another listener, or for a query that no longer equals
                // the trimmed text, is dropped.
                if (args[0] != searchListener) {
                    break;
                }
                String uncleaned = searchEditText.getText().toString();
                String query = uncleaned.trim();
                if (!searchManager.query.equals(query)) {
                    break;
                }
                SearchResultItem searchResultItem = (SearchResultItem) args[2];
                boolean added = addSearchResult(searchResultItem);
                if (added) {
                    resultsShown++;
                }
                // While the user is near the top of the list, a task is posted to the list after
                // each added result.
                if (resultList.getFirstVisiblePosition() < scrollThreshold) {
                    resultList.post(new FLSearchViewClosure12(this));
                }
                break;
            }
            // A batch of categories. With a fourth argument it is an extra page for one category,
            // carrying the position of the tapped 'more' row; without one it replaces the whole
            // result list.
            case SEARCH_RESULTS: {
                if (args[0] != searchListener) {
                    break;
                }
                String query = searchEditText.getText().toString().trim();
                Object receivedQuery = args[1];
                if (!receivedQuery.equals(query)) {
                    break;
                }

                // The usage-event counters restart for this batch, with resultCount set to the
                // number of server categories.
                List<SearchResultCategory> results = (ArrayList<SearchResultCategory>) args[2];
                hasResults = true;
                resultCount = results.size();
                resultsShown = 0;
                hasTopResult = false;
                if (args.length > 3) {
                    resultType = ResultType.more_results.name();
                    int searchPosition = (Integer) args[3];
                    if (results.size() > 0) {
                        SearchResultCategory category = results.get(0);
                        String type = category.category;
                        List<SearchResultItem> items = category.searchResultItems;

                        if (items != null) {
                            // When the category has no type, the first item's feed type stands in;
                            // the position returned by lastIndexOfFeedType anchors the new rows.
                            if (type == null && items.size() > 0) {
                                type = items.get(0).feedType;
                            }
                            int currentPosition = searchAdapter.lastIndexOfFeedType(type);
                            // Topic rows grow in place: each page adds 3 to topicLineNumber, which
                            // a fresh result sets to 2, and at 17 or more the category's load-more
                            // row is removed, that is after five pages (2 + 5 × 3 = 17). New
                            // topics join the existing topic row's list.
                            if (type != null && type.equals(SearchResultItem.FEED_TYPE_TOPIC)) {
                                searchAdapter.topicLineNumber += 3;
                                if (searchAdapter.topicLineNumber >= 17) {
                                    searchAdapter.removeLoadMoreForCategory(category.categoryTitle);
                                }
                                if (currentPosition > 0) {
                                    SearchResultItem parentItem = (SearchResultItem) searchAdapter.getItem(currentPosition);
                                    parentItem.topicList.addAll(category.searchResultItems);
                                }
                            } else {
                                // Other types are inserted right after the anchor row in place of
                                // the category's load-more row, and a new 'more' row follows the
                                // inserted items when the server offers another page.
                                if (currentPosition > 0) {
                                    searchAdapter.removeLoadMoreForCategory(category.categoryTitle);
                                    currentPosition += 1;
                                    // insert in current position
                                    FlipboardUtil.assertUiThread("SearchListAdapter:addAll_index_items");
                                    searchAdapter.items.addAll(currentPosition, category.searchResultItems);
                                    searchAdapter.notifyDataSetChanged();
                                    resultsShown = category.searchResultItems.size();
                                }
                                if (category.moreResult != null) {
                                    SearchResultItem moreItem = new SearchResultItem();
                                    moreItem.feedType = SearchResultItem.FEED_TYPE_MORE;
                                    moreItem.remoteid = category.moreResult;
                                    moreItem.title = category.categoryTitle;
                                    searchAdapter.addItemAt(currentPosition + category.searchResultItems.size(), moreItem);
                                }
                            }
                        }
                    } else {
                        // An empty page removes the tapped 'more' row at the passed position.
                        FlipboardUtil.assertUiThread("SearchListAdapter:remove_position");
                        searchAdapter.items.remove(searchPosition);
                        searchAdapter.notifyDataSetChanged();
                    }
                    searchAdapter.notifyDataSetChanged();
                } else {
                    // Fresh results: the adapter is emptied and rebuilt from the categories.
                    searchAdapter.clear(); // clear searchAdapter
                    searchAdapter.topicClickListener = new FLSearchViewClosure2(this);
                    resultType = ResultType.initial_search.name();
                    if (!results.isEmpty()) {
                        List<SearchResultItem> collectionSearchResult = new ArrayList<>();
                        // A top result is offered when the first category's type contains the
                        // top-result marker.
                        hasTopResult = results.get(0).category != null
                                && results.get(0).category.contains(SearchResultItem.FEED_TYPE_TOP_RESULT);
                        // Local matches are merged into the categories before rows are built, so
                        // they show as a category of their own.
                        if (localResults != null && localResults.size() > 0) {
                            mergeLocalResults(results);
                        }
                        for (SearchResultCategory category : results) {
                            SearchResultItem item = new SearchResultItem();
                            item.title = category.categoryTitle;
                            item.feedType = SearchResultItem.FEED_TYPE_HEADER_SUB;
                            item.category = category.category;
                            collectionSearchResult.add(item);
                            // Each category becomes a sub-header row and then its items; a topic
                            // category folds all its items into one topic row instead and resets
                            // topicLineNumber to 2 for later pages.
                            if (category.searchResultItems != null) {
                                if (category.category != null && category.category.equals(SearchResultItem.FEED_TYPE_TOPIC)) {
                                    SearchResultItem resultItem = new SearchResultItem();
                                    resultItem.feedType = SearchResultItem.FEED_TYPE_TOPIC;
                                    List<SearchResultItem> itemsList = new ArrayList<>();
                                    itemsList.addAll(category.searchResultItems);
                                    resultItem.topicList = itemsList;
                                    collectionSearchResult.add(resultItem);
                                    searchAdapter.topicLineNumber = 2;
                                } else {
                                    collectionSearchResult.addAll(category.searchResultItems);
                                }
                                // resultsShown counts each category's items, however they are
                                // shown, but not header or 'more' rows.
                                resultsShown += category.searchResultItems.size();
                            }
                            if (category.moreResult != null) {
                                SearchResultItem moreItem = new SearchResultItem();
                                moreItem.feedType = SearchResultItem.FEED_TYPE_MORE;
                                moreItem.remoteid = category.moreResult;
                                moreItem.title = category.categoryTitle;
                                collectionSearchResult.add(moreItem);
                            }
                        }
                        searchAdapter.addAll(collectionSearchResult);
                        // The footer is added once, and only when at least one category came back.
                        if (resultList.getFooterViewsCount() == 0 && footerView != null) {
                            resultList.addFooterView(footerView);
                        }
                    }
                }
                break;
            }
            // Marks the search DONE, hides the spinner and may send a follow-up search before the
            // usage event goes out.
            case SEARCH_COMPLETE: {
                if (args[0] != searchListener) {
                    break;
                }
                String uncleaned = searchEditText.getText().toString();
                String query = uncleaned.trim();
                Object receivedQuery = args[1];
                if (!receivedQuery.equals(query)) {
                    break;
                }
                state = State.DONE;
                lastQuery = searchEditText.getText().toString().trim();
                // args[2] is the start time in milliseconds, giving the time spent; a Throwable in
                // args[3] marks the search as failed.
                long timeTaken = System.currentTimeMillis() - ((Long) args[2]);
                if (args.length > 3 && args[3] instanceof Throwable) {
                    hasResults = false;
                }
                hideSpinner();
                //update listView
                searchAdapter.notifyDataSetChanged();

                // After a MEDIUM search the offset moves past this batch, and a batch under 15
                // rows triggers a FULL search in SEARCHING. A MEDIUM2 search that left the adapter
                // empty removes the footer and falls back to a FULL search while the state stays
                // DONE.
                if (searchManager.searchType == Flap.SearchType.MEDIUM) {
                    searchOffset += batchCount;
                    if (batchCount < 15) {
                        state = State.SEARCHING;
                        String searchString = searchManager.query;
                        searchManager.search(searchString, Flap.SearchType.FULL, searchListener, null, -1);
                    }
                } else if (searchManager.searchType == Flap.SearchType.MEDIUM2 && searchAdapter.getCount() <= 0) {
                    if (footerView != null) {
                        resultList.removeFooterView(footerView);
                    }
                    // result not found do third party search
                    searchManager.search(searchEditText.getText().toString().trim(), Flap.SearchType.FULL, searchListener, null, -1);

                } else if (searchManager.searchType == Flap.SearchType.FULL) {
                    // A completed FULL search reports third-party results and the number of
                    // distinct category lists seen.
                    resultType = ResultType.third_party_search.name();
                    hasTopResult = false;
                    resultCount = seenCategoryLists.size();
                }
                // Submitted for every completed search that passes the checks above, including
                // those that send a follow-up search.
                UsageEvent.create(UsageEvent.EventAction.receive, UsageEvent.EventCategory.search).
                        set(UsageEvent.CommonEventData.number_items, resultsShown).
                        set(UsageEvent.CommonEventData.item_type, resultType).set(UsageEvent.CommonEventData.nav_from, "main_search").
                        set(UsageEvent.CommonEventData.success, hasResults ? 1 : 0).
                        set(UsageEvent.CommonEventData.time_spent, timeTaken).
                        set(UsageEvent.CommonEventData.search_term, lastQuery).
                        set("top_result_offered", hasTopResult ? 1 : 0).
                        set("number_categories", resultCount).submit();
                break;
            }
            // Stores the local matches so later streamed and batched results can skip or merge
            // them.
            case LOCAL_SEARCH_COMPLETE: {
                if (args[0] != localSearchHandler) {
                    break;
                }
                localResults = (List) args[1];
                localResultIds = (HashSet) args[2];
                break;
            }
        }

        // The page follows the state: IDLE shows the suggestions and any other state shows the
        // results.
        if (lastState != state) {
            log.debug("STATE %s => %s ON %s", lastState, state, input);
            log.info("Search query is: " + searchManager.query);
            if (state == State.IDLE) {
                showRecentList();
            } else {
                if (lowerViewFlipper.getDisplayedChild() != 0) {
                    lowerViewFlipper.setDisplayedChild(0);
                }
            }
        }
    }

    /* drop local results that the server also returned, then insert the remaining local results
    * as a following category after the category marked showLocalResultNext
    * */
    private void mergeLocalResults(List<SearchResultCategory> results) {
        // Local results go after the first category marked showLocalResultNext, or at index 0 when
        // none is marked; with categories A, B (marked), C they become index 2.
        int sizeOfList = results.size();
        int index = 0;
        for (int i = 0; i < sizeOfList; i++) {
            SearchResultCategory category = results.get(i);
            if (category.showLocalResultNext) {
                index = i + 1;
                break;
            }
        }
        // Collects every local item whose remoteid equals a server item's remoteid in any
        // category.
        List<SearchResultItem> duplicateItems = null;
        for (SearchResultItem localItem : localResults) {
            for (SearchResultCategory categoty : results) {
                if (categoty.searchResultItems == null) {
                    continue;
                }
                for (SearchResultItem serverItem : categoty.searchResultItems) {
                    if (localItem.remoteid.equals(serverItem.remoteid)) {
                        if (duplicateItems == null) {
                            duplicateItems = new ArrayList<>();
                        }
                        duplicateItems.add(localItem);
                    }
                }
            }
        }
        // Removal comes after the scan so localResults is not changed while it is being iterated.
        if (duplicateItems != null) {
            for (SearchResultItem item : duplicateItems) {
                localResults.remove(item);
            }
        }
        // The remaining local items form a category titled with the following_title string; if all
        // were duplicates nothing is inserted. Both localResults and the caller's list are
        // changed.
        if (!localResults.isEmpty()) {
            SearchResultCategory category = new SearchResultCategory();
            category.searchResultItems = localResults;
            category.categoryTitle = getContext().getString(R.string.following_title);
            results.add(index, category);
        }

    }

    private void hideSpinner() {
        if (spinner != null) {
            spinner.clearAnimation();
            spinner.setVisibility(View.GONE);
        }
    }

    private void cancelDelayTimer() {
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }
    }


    /**
     * Empties the per-search grouping state, hides the spinner, shows the suggestion page and
     * removes the footer; with searchOffset back at 0, the next addSearchResult sorts the whole
     * list. The state itself is left as it is.
     */
    private void clearSearchResults() {
        FlipboardUtil.assertUiThread("FLSearchView:clearSearchResults");
        categoryGroups.clear();
        recentSearches.clear();
        seenCategoryLists.clear();
        hideSpinner();
        searchAdapter.clear();
        showRecentList();
        searchOffset = 0;
        batchCount = 0;
        if (resultList.getFooterViewsCount() > 0 && footerView != null) {
            resultList.removeFooterView(footerView);
        }
    }

    /**
     * Last tie-breaker in compare: headers weigh most and sort first, collapsed rows weigh -1 and
     * sort last within their category, and other rows weigh 0.
     */
    private static float getItemWeight(SearchResultItem item) {
        if (item.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_TOP) || item.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_SUB)) {
            return Float.MAX_VALUE;
        } else if (item.feedType.contains(SearchResultItem.FEED_TYPE_COLLAPSED)) {
            return -1f;
        } else {
            return 0f;
        }
    }

    /**
     * Handles the keyboard's search action by saving the query as recent and hiding the keyboard.
     * With third-party search on and a non-empty query it opens a flipsearch section for the query
     * directly; otherwise it feeds TEXT_CHANGED. Other actions return false so default handling
     * runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            saveRecentSearch();
            InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            String query = searchEditText.getText().toString().trim();
            if (!thirdPartySearchEnabled || TextUtils.isEmpty(query)) {
                handleInput(Input.TEXT_CHANGED);
            } else {
                SearchResultItem item = new SearchResultItem();
                item.description = getResources().getString(R.string.quick_search_content_section_subtitle);
                item.imageURL = "search_result_fl_icon";
                item.service = "flipsearch";
                item.title = query;
                item.feedType = SearchResultItem.FEED_TYPE_3RD_PARTY_RESULT;
                // The remoteid joins the prefix and the trimmed query, so the query "cats" gives
                // "flipsearch/article/cats".
                item.remoteid = "flipsearch/article/" + query;
                openSection(new Section(item));
            }
            return true;
        }

        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    /**
     * Every edit, including setText calls made by this class, reaches the state machine as
     * TEXT_CHANGED.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        handleInput(Input.TEXT_CHANGED);
    }

    /**
     * Adds one streamed result with any header rows it needs, keeps the new segment sorted and
     * holds back rows of collapsed categories. Returns false for a skipped item, so the caller
     * does not count it.
     */
    private boolean addSearchResult(SearchResultItem item) {
        FlipboardUtil.assertUiThread("FLSearchView:addSearchResult");
        // Ignore results that were already shown in the local results
        if (item.remoteid != null && localResultIds != null && localResultIds.contains(item.remoteid)) {
            return false;
        }

        // Never show internal Flipboard sections.
        if (item.category != null && item.category.startsWith("flipboard")) {
            return false;
        }

        // A category's first item creates its SearchCategory and a sub-header row, and the first
        // category of a new category list also gets a top header row. Header rows copy the item's
        // weights so compare places them beside their items.
        SearchCategory searchCategory = categoryGroups.get(item.category);
        if (searchCategory == null) {
            searchCategory = new SearchCategory(this, item.category, item.categoryWeight, item.categoryListWeight);
            categoryGroups.put(item.category, searchCategory);

            SearchResultItem category = new SearchResultItem();
            category.title = item.categoryTitle;
            category.feedType = SearchResultItem.FEED_TYPE_HEADER_SUB;
            category.category = item.category;
            category.categoryTitle = item.categoryTitle;
            category.service = item.service;
            category.categoryList = item.categoryList;
            category.categoryWeight = item.categoryWeight;
            category.categoryListWeight = item.categoryListWeight;
            if (item.categoryList != null && !seenCategoryLists.contains(item.categoryList)) {
                seenCategoryLists.add(item.categoryList);

                SearchResultItem categoryList = new SearchResultItem();
                categoryList.title = item.categoryList;
                categoryList.feedType = SearchResultItem.FEED_TYPE_HEADER_TOP;
                categoryList.category = item.category;
                categoryList.categoryTitle = item.categoryTitle;
                categoryList.service = item.service;
                categoryList.categoryList = item.categoryList;
                categoryList.categoryWeight = item.categoryWeight;
                categoryList.categoryListWeight = item.categoryListWeight;
                categoryList.bannerColor = item.bannerColor;
                searchAdapter.addItem(categoryList);
            }
            searchAdapter.addItem(category);
        }

        // Each accepted item is shown as a third-party result row, whatever feed type it arrived
        // with.
        item.feedType = SearchResultItem.FEED_TYPE_3RD_PARTY_RESULT;
        searchAdapter.addItem(item);
        searchCategory.items.add(item);

        // re-sort the items added since the current search offset
        FlipboardUtil.assertUiThread("SearchListAdapter:sortSegment");
        // Only rows from searchOffset on are sorted, through a subList view, so the adapter's own
        // list is reordered in place.
        if (searchAdapter.items.size() > searchOffset) {
            Collections.sort(searchAdapter.items.subList(searchOffset, searchAdapter.items.size()), this);
            searchAdapter.notifyDataSetChanged();
        }
        Collections.sort(searchCategory.items, this);

        // A collapsed category shows at most three items plus its category row. At five items the
        // last two after sorting go to pendingItems and the category itself is added as a row,
        // leaving four entries; at four nothing changes yet. Once pendingItems has entries, each
        // new item moves the next-to-last entry there.
        if (searchCategory.collapsed && searchCategory.items.size() > 3) {
            if (searchCategory.pendingItems.isEmpty()) {

                if (searchCategory.items.size() > 4) {
                    for (int i = 0; i < 2; i++) {
                        SearchResultItem pendingItem = searchCategory.items.remove(searchCategory.items.size() - 1);
                        searchCategory.pendingItems.add(pendingItem);
                        searchAdapter.removeItem(pendingItem);
                    }
                    searchCategory.items.add(searchCategory);
                    searchAdapter.addItem(searchCategory);
                }
            } else {
                SearchResultItem pendingItem = searchCategory.items.remove(searchCategory.items.size() - 2);
                searchCategory.pendingItems.add(pendingItem);
                searchAdapter.removeItem(pendingItem);
            }
        }
        return true;
    }

    /**
     * Saves the state name and the raw text for restoreState.
     */
    public final void saveState(Bundle outBundle) {
        outBundle.putString("state_state", state.name());
        outBundle.putString(searchTextKey, searchEditText.getText().toString());
    }

    /**
     * Restores the state by name, which throws IllegalArgumentException for an unknown name, then
     * sets any non-empty saved text; with the watcher attached, that sends TEXT_CHANGED and a
     * non-blank query moves to DELAYING and searches again.
     */
    public final void restoreState(Bundle bundle) {
        if (bundle.getString("state_state") != null) {
            state = State.valueOf(bundle.getString("state_state"));
        }

        String searchText = bundle.getString(searchTextKey);
        if (searchText != null && searchText.length() != 0) {
            searchEditText.setText(searchText);
        }
    }

    public SearchResultAdapter getSearchAdapter() {
        return searchAdapter;
    }

    /**
     * Sorts rows by higher categoryListWeight first, a top header before its list, then higher
     * categoryWeight, a sub-header before its category's items, then category name ascending with
     * null last, then getItemWeight. With weights 2.0 and 1.0, w2 - w1 is -1, so -1 is returned
     * and the 2.0 row comes first.
     */
    public int compare(SearchResultItem item, SearchResultItem item2) {
        float w1 = item.categoryListWeight;
        float w2 = item2.categoryListWeight;

        if (w2 != w1) {
            return w2 - w1 > 0 ? 1 : -1;
        } else {
            if (item.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_TOP)) {
                return -1;
            } else if (item2.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_TOP)) {
                return 1;
            }
            w1 = item.categoryWeight;
            w2 = item2.categoryWeight;
            if (w2 != w1) {
                return w2 - w1 > 0 ? 1 : -1;
            } else {
                if (item.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_SUB)) {
                    return -1;
                } else if (item2.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_SUB)) {
                    return 1;
                }
                String category1 = item.category;
                String category2 = item2.category;
                // Differing categories compare by name, and a null category sorts after any named
                // one.
                if (category1 != null ? !category1.equals(category2) : category2 != null) {
                    return category1 == null ? 1 : category2 == null ? -1 : category1.compareTo(category2);
                }
                w1 = getItemWeight(item);
                w2 = getItemWeight(item2);

                if (w2 - w1 > 0) {
                    return 1;
                } else if (w2 == w1) {
                    return 0;
                } else {
                    return -1;
                }
            }
        }
    }
}
