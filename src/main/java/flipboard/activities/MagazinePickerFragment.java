/*
 * Runs a first-run screen where the user picks magazines to follow, then hands the picks on to
 * feed building or account creation. onCreateView fills the rows list behind the adapter in a
 * fixed order: an introduction row, then an optional featured row, then, when the server answers,
 * one row per topic that has magazines, closed by a placeholder row. updateBottomBar, onClickNext
 * and the exit usage event all read selectedMagazines. onVisible and onInvisible log enter and
 * exit events until the fragment is hidden after a next tap.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.IconButton;
import flipboard.gui.firstrun.IntroductionItem;
import flipboard.gui.firstrun.MagazineRowItem;
import flipboard.gui.firstrun.PickerItem;
import flipboard.gui.firstrun.PlaceholderItem;
import flipboard.model.FirstLaunchPublisherMagazines;
import flipboard.model.FirstRunSection;
import flipboard.model.Magazine;
import flipboard.model.flapresponse.RecommendedMagazinesResponse;
import flipboard.service.ApiService;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.RecycleBin;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.NavigationHelper;
import flipboard.util.StartupDialogs;
import flipboard.util.TocBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MagazinePickerFragment extends BaseVisibleFragment {

    @Bind(R.id.magazine_picker_list) RecyclerView pickerRecyclerView;
    @Bind(R.id.magazine_picker_bottom_bar_text) TextView bottomTextView;
    @Bind(R.id.magazine_picker_bottom_bar_next_button) IconButton nextButton;

    /**
     * These are the rows the list shows, in display order. Each add below is followed by a notify
     * call that gives the new row's position, so the adapter stays in step with the list.
     */
    final List<PickerItem> rows = new ArrayList<>();
    /**
     * The size of this map is the follow count in the bottom bar, and it is reported as tap_count
     * on exit.
     */
    final Map<String, Magazine> selectedMagazines = new HashMap<>();
    /**
     * Its size is reported as number_items in the exit usage event.
     */
    final Set<String> pickedMagazineIds = new HashSet<>();

    /**
     * onClickNext sets this and each onVisible clears it. When the fragment hides, it marks the
     * exit as a success and stops further usage logging.
     */
    private boolean nextClicked;

    private String navFrom;

    RecyclerView.Adapter adapter;

    /**
     * While this is true, onVisible and onInvisible skip usage events. onActivityResult clears it
     * when account creation returns neither OK nor result 101.
     */
    private boolean hasLoggedUsage;

    RecycleBin<String> limiter = new RecycleBin<>(1, 25);

    /**
     * The nav source is stored under argument_nav_from so that onCreate can read it back, also
     * when the fragment is recreated from its arguments.
     */
    public static MagazinePickerFragment newInstance(String navFrom) {
        MagazinePickerFragment fragment = new MagazinePickerFragment();
        Bundle args = new Bundle(1);
        args.putString("argument_nav_from", navFrom);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is used without a null check, so the fragment must be built through
        // newInstance.
        navFrom = getArguments().getString("argument_nav_from");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.magazine_picker, container, false);
        // Binding must happen before the view fields are used below and in updateBottomBar.
        ButterKnife.bind(this, view);

        // Set up recycler view
        pickerRecyclerView.setHasFixedSize(true);
        pickerRecyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false));
        pickerRecyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        adapter = new MagazinePickerAdapter(this);
        pickerRecyclerView.setAdapter(adapter);

        // Add introduction row
        rows.clear();
        rows.add(new IntroductionItem());
        adapter.notifyItemInserted(0);

        // Get featured magazines and show immediately
        FirstLaunchPublisherMagazines firstLaunchPublisherMagazines = FlipboardManager.instance.getFirstLaunchPublisherMagazines();
        // The featured row is added only when the manager has featured magazines. It starts with
        // both hidden and hideContent set.
        if (firstLaunchPublisherMagazines != null) {
            MagazineRowItem magazineRowItem = new MagazineRowItem();
            magazineRowItem.hidden = true;
            magazineRowItem.hideContent = true;
            magazineRowItem.headerText = firstLaunchPublisherMagazines.title;
            magazineRowItem.magazines.addAll(firstLaunchPublisherMagazines.magazines);
            rows.add(magazineRowItem);
            adapter.notifyItemInserted(rows.size() - 1);
        }

        // Fetch magazine recommendations from the server and add those as rows when they come
        final Map<String, String> topics = new HashMap<>(FlipboardManager.instance.firstRunSections.size());
        for (FirstRunSection section : FlipboardManager.instance.firstRunSections) {
            topics.put(section.remoteid, section.title);
        }

        // The request runs on the io scheduler and results arrive on the main thread, so the
        // callbacks below change rows and the adapter on the main thread.
        rx.Observable obs = ApiService.getClient().getRecommendedMagazinesForTopics(12, new ArrayList<>(topics.keySet()))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
        obs.subscribe(new SimpleSubscriber<RecommendedMagazinesResponse>() {
            @Override
            public void onError(Throwable e) {
                // On failure only the closing placeholder row is appended, so the list still ends
                // with one.
                rows.add(new PlaceholderItem());
                adapter.notifyItemInserted(rows.size() - 1);
            }

            @Override
            public void onNext(RecommendedMagazinesResponse response) {
                // A null or unsuccessful response adds no rows at all, not even the placeholder.
                if (response == null) {
                    return;
                }
                if (!response.success) {
                    return;
                }

                // pos is the index of the first new row, and count is the number of topic rows
                // added, so a single range notify covers them plus the placeholder. Example: rows
                // holds the introduction and featured rows (size 2) and three topics return
                // magazines. Then rows 2 to 4 are topic rows, row 5 is the placeholder, and
                // notifyItemRangeInserted(2, 4) is sent. Topic rows follow the HashMap's iteration
                // order, which is not fixed.
                int pos = rows.size();
                int count = 0;
                for (Map.Entry<String, String> topicEntry : topics.entrySet()) {
                    List<Magazine> magazines = response.getResultsForTopic(topicEntry.getKey());
                    if (magazines != null && !magazines.isEmpty()) {
                        MagazineRowItem recommendedRowItem = new MagazineRowItem();
                        recommendedRowItem.headerText = topicEntry.getValue();
                        recommendedRowItem.magazines.addAll(magazines);
                        rows.add(recommendedRowItem);
                        count++;
                    }
                }

                rows.add(new PlaceholderItem());
                adapter.notifyItemRangeInserted(pos, count + 1);
            }
        });

        // Sets the bottom bar for the current selection size before the view is returned.
        updateBottomBar();
        return view;
    }

    /**
     * Reads only the selection size. Zero shows a prompt and a skip button with black text and no
     * background. Any positive count shows the formatted count and a next button with white text
     * on link_blue. Example: two selected magazines show following_n_magazines formatted with 2.
     */
    final void updateBottomBar() {
        Resources resources = getResources();
        int followCount = selectedMagazines.size();

        // Update bottom bar text
        String bottomText;
        if (followCount == 0) {
            bottomText = resources.getString(R.string.follow_some_magazines);
        } else {
            bottomText = Format.format(resources.getString(R.string.following_n_magazines), followCount);
        }
        bottomTextView.setText(bottomText);

        // Update next button text and style
        if (followCount > 0) {
            nextButton.setText(resources.getString(R.string.next_button));
            nextButton.setTextColor(resources.getColor(R.color.white));
            nextButton.setBackgroundColor(resources.getColor(R.color.link_blue));
        } else {
            nextButton.setText(resources.getString(R.string.skip_button));
            nextButton.setTextColor(resources.getColor(R.color.true_black));
            // Resource id 0 removes any background set by the positive branch.
            nextButton.setBackgroundResource(0);
        }
    }

    @OnClick(R.id.magazine_picker_bottom_bar_next_button)
    void onClickNext() {
        nextClicked = true;

        // The progress dialog appears only on the userFlag path. It is shown before the date
        // check, so that path can still end at the date dialog.
        if (FlipboardManager.instance.userFlag) {
            ((FlipboardActivity) getActivity()).createProgressBuilder()
                    .setMessageRes(R.string.building_your_flipboard)
                    .show();
        }

        // Positions continue from the current section count. Example: with 5 existing sections,
        // two selected magazines get positions 5 and 6, in the order the map's values are
        // iterated.
        int size = FlipboardManager.instance.firstRunSections.size();
        Set<FirstRunSection> sections = new HashSet<>();
        for (Magazine magazine : selectedMagazines.values()) {
            FirstRunSection section = new FirstRunSection();
            section.title = magazine.title;
            section.remoteid = magazine.remoteid;
            section.position = String.valueOf(size++);
            section.feedType = "magazine";
            sections.add(section);
        }
        FlipboardManager.instance.firstRunSections.addAll(sections);

        // Proceed to create account
        if (!FlipboardApplication.instance.isAfterBuildTime()) {
            StartupDialogs.showDateNotSetDialog((FlipboardActivity) getActivity());
            return;
        }

        if (FlipboardManager.instance.userFlag) {
            TocBuilder.startFirstRun((FlipboardActivity) getActivity());
        } else {
            Intent intent = NavigationHelper.createAccountIntent((FlipboardActivity) getActivity(), true, null, navFrom);
            startActivityForResult(intent, 7737);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7737) {
            if (resultCode == Activity.RESULT_OK) {
                if (!FlipboardManager.instance.currentUser.isFlipboardAccountMissing()) {
                    FlipboardManager.instance.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            TocBuilder.startFirstRun((FlipboardActivity) getActivity());
                        }
                    });
                }
            } else if (data != null && data.getIntExtra("result", 0) == 101) {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                // This is started from the activity, so the 10612 result reaches the activity's
                // onActivityResult rather than this fragment.
                getActivity().startActivityForResult(loginIntent, 10612);
            } else {
                hasLoggedUsage = false;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onVisible(boolean isFirstTime) {
        super.onVisible(isFirstTime);
        nextClicked = false;
        if (!hasLoggedUsage) {
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, "magazine_selector")
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.method, FlipboardManager.instance.currentUser.isValidUser() ? UsageEvent.MethodEventData.existing_user : FlipboardManager.instance.hasGift() ? UsageEvent.MethodEventData.gift : UsageEvent.MethodEventData.new_user)
                    .submit();
        }
    }

    @Override
    public final void onInvisible(boolean isLastTime) {
        // The exit event carries the selection count, the picked count and whether next was
        // tapped.
        super.onInvisible(isLastTime);
        if (!hasLoggedUsage) {
            UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, "magazine_selector")
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.method, FlipboardManager.instance.currentUser.isValidUser() ? UsageEvent.MethodEventData.existing_user : FlipboardManager.instance.hasGift() ? UsageEvent.MethodEventData.gift : UsageEvent.MethodEventData.new_user)
                    .set(UsageEvent.CommonEventData.tap_count, selectedMagazines.size())
                    .set(UsageEvent.CommonEventData.number_items, pickedMagazineIds.size())
                    .set(UsageEvent.CommonEventData.success, nextClicked ? 1 : 0)
                    .submit();
        }

        // The flag is set after logging, so the successful exit itself is still recorded.
        if (nextClicked) {
            hasLoggedUsage = true;
        }
    }

    /**
     * The constructor binds both text views and fills them from application strings, so every
     * holder shows the same introduction text.
     */
    static class HeaderRowViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.picker_introduction_row_title) TextView titleTextView;
        @Bind(R.id.picker_introduction_row_subtitle) TextView subtitleTextView;

        public HeaderRowViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            titleTextView.setText(FlipboardApplication.instance.getString(R.string.first_launch_magazine_picker_introduction));
            subtitleTextView.setText(FlipboardApplication.instance.getString(R.string.first_launch_magazine_picker_subtitle));
        }

    }

}
