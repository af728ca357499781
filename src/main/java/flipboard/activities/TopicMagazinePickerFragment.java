/*
 * Fragment that lets a user pick topics, and possibly magazines, either during first launch or
 * from inside the app. newInstance stores the mode and origin, onCreate reads them back, and
 * onCreateView inflates the page plus one of three bottom bars, binds views, builds the cloud's
 * PickerList and starts loading topics. The bottom bar text, button state and slide position
 * follow the selected topic count and the searchActive flag, which the search bar's touch handler
 * sets and clearSearch resets. Tapping done turns the selections into FirstRunSection objects and
 * either hands them to the first-run or account flow (answered in onActivityResult) or adds them
 * to the user off the main thread. onVisible and onInvisible log enter and exit usage events until
 * eventsSent stops them.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.trello.rxlifecycle.RxLifecycle;

import flipboard.abtest.testcase.FirstLaunchTest;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.IconButton;
import flipboard.gui.ProgressToast;
import flipboard.gui.SearchResultObserver;
import flipboard.gui.TopicSearchBar;
import flipboard.gui.firstrun.MagazineRowItem;
import flipboard.gui.firstrun.PickerList;
import flipboard.gui.firstrun.TopicMagazinePickerCloud;
import flipboard.gui.firstrun.TopicMagazinePickerCloudClosure;
import flipboard.gui.firstrun.TopicRowItem;
import flipboard.model.FirstRunSection;
import flipboard.model.Magazine;
import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.model.TopicInfo;
import flipboard.service.ApiService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.NavigationHelper;
import flipboard.util.StartupDialogs;
import flipboard.util.TocBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TopicMagazinePickerFragment extends BaseVisibleFragment implements BackPressHandler, SearchResultObserver {

    /**
     * Filled by the generated binder during onCreateView, so these are null until then.
     */
    @Bind(R.id.picker_topic_cloud) TopicMagazinePickerCloud cloud;
    @Bind(R.id.picker_search_bar) TopicSearchBar searchBar;
    @Bind(R.id.picker_exit_search_button) ImageView exitSearchButton;

    @Bind(R.id.picker_bottom_bar_container) View bottomBarContainer;
    @Bind(R.id.picker_bottom_bar_text) TextView bottomTextView;
    @Bind(R.id.picker_bottom_bar_done_button) IconButton bottomDoneButton;
    /**
     * May stay null, since it is bound as an optional view.
     */
    @Bind(R.id.picker_bottom_bar_progress) ProgressBar bottomProgressBar;
    /**
     * Pixel offset used to push the bottom bar down out of view.
     */
    @BindDimen(R.dimen.topic_picker_bottom_bar_height) int bottomBarHeight;

    /**
     * Passed on to the account intent and every enter and exit usage event.
     */
    String navFrom;
    boolean inAppPicker;
    /**
     * Counter used by the in-app done path to tell addSection which section is the last one.
     */
    int sectionPosition;
    /**
     * Zero for the in-app picker, otherwise the server config value; compared against the selected
     * topic count.
     */
    int minimumTopicCount;
    /**
     * Set by a done tap and cleared in onVisible; it blocks a second in-app done and is reported
     * as success in exit events.
     */
    boolean doneTapped;
    /**
     * Once true, onVisible and onInvisible stop logging; onActivityResult clears it when the
     * account flow ends without success.
     */
    private boolean eventsSent;

    /**
     * Both flags are copied to the cloud and decide the magazine row display and whether
     * magazine_selector events are logged.
     */
    private boolean showPublishers = false;
    private boolean showMagazines = false;

    /**
     * True while search mode is on; it keeps the bottom bar hidden and makes back presses clear
     * the search.
     */
    boolean searchActive = false;

    /**
     * Runs the same steps as the search bar's touch handler; searchActive must be set before
     * animateBottomBar so the bar slides down.
     */
    static void showSearch(TopicMagazinePickerFragment fragment) {
        fragment.cloud.hideAllPickers();
        fragment.exitSearchButton.setVisibility(View.VISIBLE);
        fragment.searchActive = true;
        fragment.animateBottomBar();
    }

    /**
     * Always returns true after setting the flag.
     */
    static boolean markDoneTapped(TopicMagazinePickerFragment fragment) {
        fragment.doneTapped = true;
        return true;
    }

    /**
     * Bundle sized for its two entries, whose keys must match those read in onCreate.
     */
    public static TopicMagazinePickerFragment newInstance(boolean inAppPicker, String navFrom) {
        TopicMagazinePickerFragment topicMagazinePickerFragment = new TopicMagazinePickerFragment();
        final Bundle args = new Bundle(2);
        args.putString("argument_nav_from", navFrom);
        args.putBoolean("argument_is_inapp_picker", inAppPicker);
        topicMagazinePickerFragment.setArguments(args);
        return topicMagazinePickerFragment;
    }

    /**
     * Relies on creation through newInstance; without arguments, getArguments returns null and the
     * reads throw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        navFrom = args.getString("argument_nav_from");
        inAppPicker = args.getBoolean("argument_is_inapp_picker");
    }

    /**
     * Keeps the keyboard hidden on entry and pans the window instead of resizing it when the
     * keyboard opens.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page is inflated unattached; the chosen bottom bar is then inflated straight into
        // it.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.topic_magazine_picker_page, container, false);
        // In-app wins over the experiment; the large call-to-action layout must use a ViewSwitcher
        // as its container, because updateBottomBar casts it to one.
        int bottomBarLayout = R.layout.topic_magazine_picker_bottom_bar;
        if (inAppPicker) {
            bottomBarLayout = R.layout.topic_magazine_picker_bottom_bar_in_app;
        } else {
            if (FirstLaunchTest.shouldUseLargeNextButton()) {
                bottomBarLayout = R.layout.topic_magazine_picker_bottom_bar_large_cta;
            }
        }
        inflater.inflate(bottomBarLayout, view);

        // Binding comes after both inflations so the bottom bar views are found.
        ButterKnife.bind(this, view);

        List<TopicInfo> preselectedTopics = null;
        // A gift, when present, supplies topics the cloud starts with already chosen.
        if (FlipboardManager.instance.giftOfFlipboard != null) {
            preselectedTopics = FlipboardManager.instance.giftOfFlipboard.getTopicsFromTocSections();
        }

        // The cloud's flags and preselection are set before the PickerList is built and topics
        // load, so both see them.
        cloud.hasPublisherMagazines = showPublishers;
        cloud.hasTopicMagazines = showMagazines;
        cloud.preselectedTopics = preselectedTopics;
        PickerList.TopMagazineRowDisplay rowDisplay = showPublishers
                ? PickerList.TopMagazineRowDisplay.PUBLISHERS
                : PickerList.TopMagazineRowDisplay.HIDDEN;
        cloud.pickerList = new PickerList(cloud.adapter, cloud.getResources().getDisplayMetrics().widthPixels, rowDisplay, showMagazines);
        // Recommended topics are fetched on the io scheduler with a one-second timeout, tied to
        // the cloud view's lifecycle and delivered on the main thread.
        if (inAppPicker && !FlipboardManager.instance.currentUser.isFlipboardAccountMissing()) {
            // In-app users with an account get recommended topics from the server
            Observable recommendedTopics = ApiService.getClient().getRecommendedTopics(true, 400)
                    .subscribeOn(Schedulers.io())
                    .timeout(1L, TimeUnit.SECONDS)
                    .compose(RxLifecycle.bindView(cloud))
                    .observeOn(AndroidSchedulers.mainThread());
            recommendedTopics.subscribe(new TopicMagazinePickerCloudClosure(cloud));
        } else {
            cloud.reloadTopics();
        }

        bottomDoneButton.setOnClickListener(doneClickListener);

        // Must be set before updateBottomBar, which compares the selection against it.
        minimumTopicCount = inAppPicker ? 0 : FlipboardManager.instance.getConfigSetting().MinimumTopicPickerCount;
        updateBottomBar();

        searchBar.setSearchResultObserver(this);
        // Search mode starts only when the bar is empty; the event is still passed to the search
        // bar's own handler, whose result is returned.
        searchBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (searchBar.getText().length() == 0) {
                    cloud.hideAllPickers();
                    exitSearchButton.setVisibility(View.VISIBLE);
                    searchActive = true;
                    animateBottomBar();
                }
                return searchBar.onTouch(v, event);
            }
        });

        cloud.setOnTouchListener(new TopicMagazinePickerFragmentClosure4(this));
        searchBar.setKeyBoardCloseListener(new TopicMagazinePickerFragmentClosure5(this));

        cloud.setOnSelectedTopicsChangedListener(new TopicMagazinePickerFragmentClosure6(this));

        exitSearchButton.setOnClickListener(new TopicMagazinePickerFragmentClosure7(this));

        // Gives the cloud initial focus rather than the search bar.
        cloud.requestFocus();
        return view;
    }

    /**
     * Picks the message from the selected count: first launch with 2 topics gives encouragement_2,
     * and 5 gives following_n_topics filled with 5; in-app with 0 gives follow_some_topics.
     */
    final void updateBottomBar() {
        Resources resources = getResources();
        int selectedTopicCount = cloud.getSelectedTopics().size();
        String message;
        if (inAppPicker) {
            if (selectedTopicCount == 0) {
                message = resources.getString(R.string.follow_some_topics);
            } else {
                message = Format.format(resources.getString(R.string.following_n_topics), selectedTopicCount);
            }
        } else {
            if (selectedTopicCount == 0 || selectedTopicCount == 1) {
                message = resources.getString(R.string.first_launch_pick_topics_encouragement_1);
            } else if (selectedTopicCount == 2) {
                message = resources.getString(R.string.first_launch_pick_topics_encouragement_2);
            } else if (selectedTopicCount == 3) {
                message = resources.getString(R.string.first_launch_pick_topics_encouragement_3);
            } else if (selectedTopicCount == 4) {
                message = resources.getString(R.string.first_launch_pick_topics_encouragement_4);
            } else {
                message = Format.format(resources.getString(R.string.following_n_topics), selectedTopicCount);
            }
        }
        bottomTextView.setText(message);

        if (!inAppPicker) {
            // With the large button, child 0 shows while below the minimum and child 1 once it is
            // reached; otherwise the button is styled blue or plain.
            if (FirstLaunchTest.shouldUseLargeNextButton()) {
                ((ViewSwitcher)bottomBarContainer).setDisplayedChild(selectedTopicCount < minimumTopicCount ? 0 : 1);
            } else {
                if (selectedTopicCount >= minimumTopicCount) {
                    bottomDoneButton.setTextColor(resources.getColor(R.color.white));
                    bottomDoneButton.setBackgroundColor(resources.getColor(R.color.link_blue));
                } else {
                    bottomDoneButton.setTextColor(resources.getColor(R.color.gray_light));
                    bottomDoneButton.setBackgroundResource(0);
                }
            }

            // Null when the bottom bar layout has no progress bar.
            if (bottomProgressBar != null) {
                int max = bottomProgressBar.getMax();
                if (minimumTopicCount > 0) {
                    // Multiplying before dividing keeps the integer result from collapsing to 0;
                    // with max 100, minimum 3 and 2 selected, progress is 200/3 = 66. A minimum of
                    // 0 gives a full bar and skips the division.
                    max = max * selectedTopicCount / minimumTopicCount;
                }
                bottomProgressBar.setProgress(max);
            }
        }
        animateBottomBar();
    }

    /**
     * The bar slides to its resting position unless searching; first launch also needs at least
     * one selected topic. Otherwise it slides down by bottomBarHeight. Both take 200 ms.
     */
    final void animateBottomBar() {
        boolean slideUp = !searchActive && (inAppPicker || cloud.getSelectedTopics().size() > 0);
        if (slideUp) {
            bottomBarContainer.animate()
                    .translationY(0)
                    .setDuration(200)
                    .setListener(new TopicMagazinePickerFragmentClosure8(this));
        } else {
            bottomBarContainer.animate()
                    .translationY(bottomBarHeight)
                    .setDuration(200)
                    .setListener(new TopicMagazinePickerFragmentClosure9(this));
        }
    }

    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Collection<TopicInfo> topics = cloud.getSelectedTopics().values();
            final Collection<Magazine> magazines = cloud.getSelectedMagazines().values();
            // With minimum 3 and 1 topic, stillNeed is 2 and follow_n_more_topics shows 2; in-app
            // the minimum is 0, so this never blocks.
            int stillNeed = minimumTopicCount - topics.size();
            if (stillNeed > 0) {
                if (!inAppPicker) {
                    String message;
                    if (stillNeed == 1) {
                        message = getResources().getString(R.string.follow_1_more_topic);
                    } else {
                        message = Format.format(getResources().getString(R.string.follow_n_more_topics), stillNeed);
                    }
                    ProgressToast.showNeutral((FlipboardActivity) getActivity(), message);
                }
                return;
            }
            // Only the in-app path ignores repeat taps; onVisible clears the flag again.
            if (inAppPicker && doneTapped) {
                return;
            }
            doneTapped = true;
            // A progress dialog appears in-app, or on first launch only when userFlag is set.
            int progressResId = 0;
            if (inAppPicker) {
                progressResId = R.string.following_topics;
            } else if (FlipboardManager.instance.userFlag) {
                progressResId = R.string.building_your_flipboard;
            }

            if (progressResId != 0) {
                ((FlipboardActivity) getActivity()).createProgressBuilder()
                        .setMessageRes(progressResId)
                        .show();
            }

            // Positions run over topics first and then magazines, so 2 topics and 1 magazine give
            // "0", "1", "2"; being a HashSet, later iteration follows hash order, not this
            // numbering.
            final Set<FirstRunSection> sections = new HashSet<FirstRunSection>();
            int position = 0;
            for (TopicInfo topic : topics) {
                FirstRunSection section = new FirstRunSection();
                section.title = topic.title;
                section.remoteid = topic.remoteid;
                section.position = String.valueOf(position);
                section.feedType = topic.feedType;
                sections.add(section);
                position++;
            }

            for (Magazine magazine : magazines) {
                FirstRunSection section = new FirstRunSection();
                section.title = magazine.title;
                section.remoteid = magazine.remoteid;
                section.position = String.valueOf(position);
                section.feedType = "magazine";
                sections.add(section);
                position++;
            }

            // First launch stores the sections on the manager, shows a date dialog if the clock
            // reads earlier than the build, and otherwise starts the first run or the account
            // screen under request code 7737.
            if (!inAppPicker) {
                FlipboardManager.instance.firstRunSections = sections;
                if (!FlipboardApplication.instance.isAfterBuildTime()) {
                    StartupDialogs.showDateNotSetDialog((FlipboardActivity) getActivity());

                } else {
                    if (FlipboardManager.instance.userFlag) {
                        TocBuilder.startFirstRun((FlipboardActivity) getActivity());
                    } else {
                        Intent accountIntent = NavigationHelper.createAccountIntent((FlipboardActivity) getActivity(), true, null, navFrom);
                        startActivityForResult(accountIntent, 7737);
                    }
                }
            } else {
                User user = FlipboardManager.instance.currentUser;
                // The single-element Observable emits the user once; sections are added on the io
                // thread, and the activity is finished on the main thread if still attached.
                Observable.from(new User[]{user})
                        .subscribeOn(Schedulers.io())
                        .doOnNext(new Action1<User>() {
                            @Override
                            public void call(User user) {
                                sectionPosition = 0;
                                for (FirstRunSection section : sections) {
                                    // The third argument is true only for the last section, when
                                    // sectionPosition equals size - 1.
                                    user.addSection(new Section(section, section.title), true, sectionPosition == sections.size() - 1, "topic_picker");
                                    sectionPosition++;
                                }
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        })
                        .subscribe();
            }
        }
    };


    /**
     * Paired with onStop, so back presses reach onBackPressed only while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity != null) {
            activity.addBackPressedListener(this);
        }
    }

    /**
     * Request 7737 is the account screen: success with an account starts the first run on the main
     * thread; result extra 101 opens login from the activity; anything else clears eventsSent so
     * events log again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7737) {
            if (resultCode == Activity.RESULT_OK) {
                boolean hasFlipboardAccount = !FlipboardManager.instance.currentUser.isFlipboardAccountMissing();
                if (hasFlipboardAccount) {
                    FlipboardManager.instance.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            TocBuilder.startFirstRun((FlipboardActivity) getActivity());
                        }
                    });
                }
            } else if (data != null && data.getIntExtra("result", 0) == 101) {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                // Started from the activity, so its result goes to the activity rather than this
                // fragment.
                getActivity().startActivityForResult(loginIntent, 10612);
            } else {
                eventsSent = false;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true only when it actually leaves search mode, which lets onBackPressed consume the
     * back press.
     */
    public final boolean clearSearch() {
        if (cloud != null && searchActive) {
            searchBar.setText("");
            PickerList pickerList = cloud.pickerList;
            // Topics picked from search that already exist in the list are only marked selected
            // and dropped from the pending set.
            if (!pickerList.searchSelectedTopics.isEmpty()) {
                // Topics picked from search results that already exist in the list are just marked selected
                Iterator<TopicInfo> iterator = pickerList.searchSelectedTopics.iterator();
                while (iterator.hasNext()) {
                    TopicInfo existingTopic = pickerList.findTopicByRemoteId(iterator.next().remoteid);
                    if (existingTopic != null) {
                        iterator.remove();
                        existingTopic.isSelected = true;
                    }
                }
                // The remaining ones are put at the front and the rows are rebuilt
                if (!pickerList.searchSelectedTopics.isEmpty()) {
                    // Rows are rebuilt from scratch as a header, the magazine row, then topic
                    // rows.
                    pickerList.addedTopics.addAll(0, pickerList.searchSelectedTopics);
                    pickerList.topicRows.clear();
                    pickerList.rows.clear();
                    pickerList.addHeaderRow();
                    pickerList.addMagazineRow();
                    List<TopicInfo> remainingTopics = new ArrayList<>(pickerList.addedTopics);
                    // The loop ends only if fillTopicRow removes the topics it places from the
                    // copy.
                    while (!remainingTopics.isEmpty()) {
                        TopicRowItem row = new TopicRowItem();
                        pickerList.fillTopicRow(row, remainingTopics);
                        pickerList.topicRows.add(row);
                        pickerList.rows.add(row);
                    }
                    // Each magazine row goes directly after the row holding its topic; rows whose
                    // topic is not found are left out.
                    if (pickerList.showTopRow) {
                        for (MagazineRowItem magazineRow : pickerList.magazineRowsByTopic.values()) {
                            int index = pickerList.indexOfTopicRow(pickerList.findTopicByRemoteId(magazineRow.topicId));
                            if (index != -1) {
                                pickerList.rows.add(index + 1, magazineRow);
                            }
                        }
                    }
                }
                pickerList.searchSelectedTopics.clear();
            }
            // Search results are dropped in every case before the list returns to its original
            // display.
            pickerList.searchResults.clear();
            pickerList.setDisplayState(PickerList.DisplayState.ORIGINAL_LIST);
            exitSearchButton.setVisibility(View.GONE);
            searchActive = false;
            animateBottomBar();
            return true;
        }
        return false;
    }

    @Override
    public final void onSearchResults(List<SearchResultCategory> categorizedSearchResults, long searchStartTimestamp) {
        long timeToResponse = System.currentTimeMillis() - searchStartTimestamp;
        int categoryCount = categorizedSearchResults.size();
        int resultCount = 0;
        boolean topResult = false;
        List<TopicInfo> topics = new ArrayList<TopicInfo>();
        for (SearchResultCategory category : categorizedSearchResults) {
            if (category.category.equalsIgnoreCase("topic")) {
                resultCount += category.searchResultItems.size();
                for (SearchResultItem item : category.searchResultItems) {
                    TopicInfo pickerItem = new TopicInfo();
                    pickerItem.feedType = "topic";
                    // The remote id is cast to String, so a value of another type throws here.
                    pickerItem.remoteid = (String) item.remoteid;
                    pickerItem.title = item.title;
                    topics.add(pickerItem);
                }
            }
        }
        if (!categorizedSearchResults.isEmpty()) {
            // Set when the first category's name contains the top-result marker.
            topResult = categorizedSearchResults.get(0).category.contains(SearchResultItem.FEED_TYPE_TOP_RESULT);
        }
        logSearchEvent(timeToResponse, searchBar.getText().toString(), resultCount, topResult, categoryCount, true);
        // The topic list is handed to the main thread rather than used on the calling thread.
        FlipboardManager.instance.runOnMainThread(new TopicMagazinePickerFragmentClosure2(this, topics));

    }

    @Override
    public final void onSearchCanceled(long searchStartTimestamp) {
        long timeToResponse = System.currentTimeMillis() - searchStartTimestamp;
        logSearchEvent(timeToResponse, searchBar.getText().toString(), 0, false, 0, false);
    }

    private static void logSearchEvent(long timeToResponse, String searchTerm,
                                       int resultCount,
                                       boolean topResult, int categoryCount, boolean success ) {
        UsageEvent event = UsageEvent.create(
                UsageEvent.EventAction.receive,
                UsageEvent.EventCategory.search)
                .set(UsageEvent.CommonEventData.number_items, resultCount)
                .set(UsageEvent.CommonEventData.item_type, "initial_search")
                .set(UsageEvent.CommonEventData.nav_from, "topic_picker")
                .set(UsageEvent.CommonEventData.success, success ? 1 : 0)
                .set(UsageEvent.CommonEventData.time_spent, timeToResponse)
                .set(UsageEvent.CommonEventData.search_term, searchTerm)
                .set("top_result_offered", topResult ? 1 : 0)
                .set("number_categories", categoryCount);
        event.submit();
    }

    /**
     * Work is posted to the main thread.
     */
    @Override
    public final void refreshTopics() {
        FlipboardManager.instance.runOnMainThread(new TopicMagazinePickerFragmentClosure3(this));
    }


    @Override
    public final boolean onBackPressed() {
        return clearSearch();
    }

    @Override
    public final void onVisible(boolean isCurrent) {
        super.onVisible(isCurrent);
        doneTapped = false;
        if (!eventsSent) {
            // appeared
            UsageEvent.MethodEventData method;
            if (inAppPicker) {
                method = UsageEvent.MethodEventData.existing_user;
            } else if (FlipboardManager.instance.hasGift()) {
                method = UsageEvent.MethodEventData.gift;
            } else {
                method = UsageEvent.MethodEventData.new_user;
            }

            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, "category_selector")
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.method, method)
                    .submit();
            if (showPublishers || showMagazines) {
                UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                        .set(UsageEvent.CommonEventData.type, "magazine_selector")
                        .set(UsageEvent.CommonEventData.nav_from, navFrom)
                        .set(UsageEvent.CommonEventData.method, method)
                        .submit();
            }
        }
    }

    @Override
    public final void onInvisible(boolean isFinishing) {
        super.onInvisible(isFinishing);
        // disappeared
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
        // Hiding the keyboard and clearing search leave the picker in normal mode for its next
        // appearance.
        clearSearch();

        if (!eventsSent) {
            UsageEvent.MethodEventData method;
            if (inAppPicker) {
                method = UsageEvent.MethodEventData.existing_user;
            } else if (FlipboardManager.instance.hasGift()) {
                method = UsageEvent.MethodEventData.gift;
            } else {
                method = UsageEvent.MethodEventData.new_user;
            }
            // Exit events record selections made, items shown and whether done was tapped.
            UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, "category_selector")
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.method, method)
                    .set(UsageEvent.CommonEventData.tap_count, cloud.getSelectedTopics().size())
                    .set(UsageEvent.CommonEventData.number_items, cloud.getShownTopicsCount()) // total topics displayed in the picker
                    .set(UsageEvent.CommonEventData.success, doneTapped ? 1 : 0)
                    .submit();


            if (showPublishers || showMagazines) {
                UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                        .set(UsageEvent.CommonEventData.type, "magazine_selector")
                        .set(UsageEvent.CommonEventData.nav_from, navFrom)
                        .set(UsageEvent.CommonEventData.method, method)
                        .set(UsageEvent.CommonEventData.tap_count, cloud.getSelectedMagazines().size())
                        .set(UsageEvent.CommonEventData.number_items, cloud.getShownMagazinesCount())
                        .set(UsageEvent.CommonEventData.success, doneTapped ? 1 : 0)
                        .submit();
            }
        }

        // After a completed done, later visibility changes log nothing until onActivityResult
        // clears the flag.
        if (doneTapped) {
            eventsSent = true;
        }
    }

    /**
     * Unregisters the back listener added in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity != null) {
            activity.removeBackPressedListener(this);
        }
    }
}
