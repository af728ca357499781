/*
 * Shows the discovery tab. It builds a list of content-guide items from the contentGuide.json file
 * entry, first from the cached copy and then from each remote update, and fills a
 * ContentDrawerAdapter with each result on the main thread. Each parsed guide is split into "new"
 * folders, shown as headed brick rows, and other folders, shown under a "Discover More" header;
 * which ones appear depends on simplifiedUi. Tapping the search placeholder starts SearchActivity
 * with request code 1, and the placeholder stays hidden until onActivityResult shows it again.
 */
package flipboard.gui.discovery;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.ArrayList;
import java.util.List;

import flipboard.activities.BaseVisibleFragment;
import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.ContentDrawerAdapter;
import flipboard.gui.FLTextView;
import flipboard.json.JsonUtils;
import flipboard.model.ConfigContentGuide;
import flipboard.model.ConfigFolder;
import flipboard.model.ConfigSection;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.GuideSwitch;
import flipboard.service.ConfigSourceFilter;
import flipboard.service.ConfigSourceMapper;
import flipboard.service.ContentDrawerHandler;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.RemoteFileWatcher;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ColorUtils;
import flipboard.util.Log;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DiscoveryFragment extends BaseVisibleFragment implements AdapterView.OnItemClickListener {

    /**
     * True in every build except the China build; when true it lets "simplifiedui" folders through
     * and drops the "Discover More" folders.
     */
    static final boolean simplifiedUi = !FlipboardManager.isChinaBuild;

    ContentDrawerAdapter adapter;

    @Bind(R.id.zero_state_list_view) ListView searchList;
    @Bind(R.id.search_box_place_holder) FLTextView searchBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_discovery, null);
        ButterKnife.bind(this, v);
        // Consuming every touch that reaches the root keeps touches on empty areas from passing
        // further up the view hierarchy.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        adapter = new ContentDrawerAdapter((FlipboardActivity) getActivity());
        searchList.setAdapter(adapter);
        searchList.setOnItemClickListener(this);
        final RemoteFileWatcher fileEntry = FlipboardManager.instance.getFileEntry("contentGuide.json");
        Observable contentGuide;
        // The cached stream emits the file entry once, passed through the two config functions,
        // while the remote stream is the entry's updates, so the merged stream can emit several
        // guides over time.
        Observable cacheContentGuide = Observable.just(fileEntry).map(new ConfigSourceFilter(fileEntry)).filter(new ConfigSourceMapper(fileEntry));
        Observable remoteContentGuide = fileEntry.updates;
        // Bound to DESTROY so the subscription ends with the fragment; the subscription starts on
        // the io scheduler, but every step after observeOn, JSON parsing included, runs on the
        // main thread.
        contentGuide = Observable.merge(cacheContentGuide, remoteContentGuide)
                .compose(RxLifecycle.bindUntilFragmentEvent(lifecycle(), FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Pair, ConfigContentGuide>() {
                    @Override
                    public ConfigContentGuide call(Pair pair) {
                        // Each emitted item is treated as a Pair whose second element holds the
                        // raw JSON bytes.
                        return (ConfigContentGuide) JsonUtils.fromJson((byte[]) pair.second, ConfigContentGuide.class);
                    }
                })
                .filter(new Func1<ConfigContentGuide, Boolean>() {
                    @Override
                    public Boolean call(ConfigContentGuide configContentGuide) {
                        // Guides that failed to parse or have no sections are dropped, so a bad
                        // update leaves the current list on screen.
                        return configContentGuide != null && configContentGuide.sections != null;
                    }
                })
                .map(new Func1<ConfigContentGuide, List<Object>>() {
                    @Override
                    public List<Object> call(ConfigContentGuide configContentGuide) {
                        List<ConfigFolder> guide = configContentGuide.sections;
                        // Records the guide's editions as a side effect each time a guide arrives.
                        FlipboardManager.instance.setCurrentEdition(configContentGuide.editions);
                        List<ConfigFolder> newSections = new ArrayList<>();
                        List<ConfigFolder> moreSections = new ArrayList<>();
                        // Example with simplifiedUi true and folders new A, simplifiedui B, other
                        // C: newSections becomes A, B and C is dropped; with it false, newSections
                        // is A and moreSections is C.
                        for (int i = 0, guideSize = guide.size(); i < guideSize; i++) {
                            ConfigFolder folder = guide.get(i);
                            if (folder.isGroup("new")) {
                                newSections.add(folder);
                            } else if (folder.isGroup("simplifiedui")) {
                                // Only shows the section when simplified ui is true.
                                if (simplifiedUi) {
                                    newSections.add(folder);
                                }
                            } else {
                                // The entire "Discover More" section should be hidden in the Simplified UI.
                                if (simplifiedUi) {
                                    continue;
                                }
                                moreSections.add(folder);
                            }
                        }

                        List<Object> items = new ArrayList<>();
                        // When shown, the synthetic topic-picker tile is always the first item;
                        // its brick uses the configured background image at a fixed 796 by 325
                        // size.
                        if (FlipboardManager.instance.shouldShowTopicPicker()) {
                            ConfigSection topicPickerItem = new ConfigSection();
                            topicPickerItem.remoteid = "synthetic/topicPicker";
                            topicPickerItem.brick = new flipboard.model.ConfigBrick();
                            topicPickerItem.brick.largeURL = FlipboardManager.instance
                                    .getConfigSetting().SearchTabTopicPickerBackgroundImageURLString;
                            topicPickerItem.brick.width = 796;
                            topicPickerItem.brick.height = 325;
                            items.add(topicPickerItem);
                        }
                        for (ConfigFolder newSection : newSections) {
                            items.add(new ContentDrawerListItemHeader(newSection.title, null));
                            // Clear the sections' subheads before combining them into bricks.
                            for (ConfigSection s : newSection.sections) {
                                s.subhead = null;
                            }
                            // Each "new" folder contributes a header with its title, followed by
                            // its sections combined into brick rows; clearing subheads changes the
                            // parsed guide's sections in place.
                            items.addAll(ContentDrawerHandler.combineBricks(newSection.sections));
                        }
                        // The other folders are added as they are, one item per folder, under a
                        // single header taken from string resources.
                        if (!simplifiedUi && !moreSections.isEmpty()) {
                            items.add(new ContentDrawerListItemHeader(getString(R.string.content_guide_discover_more_master_section_title), null));
                            items.addAll(moreSections);
                        }
                        if (!FlipboardManager.isChinaBuild) {
                            // The guide switch row goes last, and only outside the China build.
                            items.add(new GuideSwitch());
                        }
                        return items;
                    }
                });

        // Each emission replaces the whole adapter list, so a remote update overwrites the cached
        // content. An error ends the stream, so no later updates arrive, and the trace is printed
        // only in debug builds.
        contentGuide.subscribe(new SimpleSubscriber() {
            @Override
            public void onNext(Object o) {
                List items = (List) o;
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                if (FlipboardManager.instance.isDebug) {
                    e.printStackTrace();
                }
            }
        });

        // The search icon is tinted nav gray and given its intrinsic bounds, which
        // setCompoundDrawables needs because it uses the drawable's bounds as they are.
        Drawable img = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.tabbar_search, null);
        img.setColorFilter(ColorUtils.getColorFilterForResource(R.color.nav_gray));
        img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
        searchBox.setCompoundDrawables(img, null, null, null);
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch(null);
            }
        });
        // A search text passed to the hosting activity opens search at once; removing the extra
        // makes this happen only once rather than each time the view is recreated from the same
        // intent.
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("key_search_text")) {
            openSearch(intent.getStringExtra("key_search_text"));
            intent.removeExtra("key_search_text");
        }
        return v;
    }

    @Override
    public final void onVisible(boolean isResume) {
        super.onVisible(isResume);
        HintManager.instance.logLocalAction("searchTabShown");
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.search).submit();
        if (FlipboardManager.instance.preferences.getBoolean("pref_key_show_discovery_unread_indicator_once", false)) {
            FlipboardManager.instance.preferences.edit().putBoolean("pref_key_show_discovery_unread_indicator_once", false).apply();
        }
        FlipboardManager.instance.postDelayedToMain(500L, new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    HintManager.instance.tryShowHint(adapter.topicPickerView, "searchTopicsHint");
                }
            }
        });
    }

    /**
     * A null or empty query starts search with no prefilled text. Request code 1 is what
     * onActivityResult checks to show the placeholder again, and the zero transition makes the
     * switch to the search screen instant.
     */
    public final void openSearch(String query) {
        Intent intent = new Intent((FlipboardActivity)getActivity(), SearchActivity.class);
        if (query != null && !query.isEmpty()) {
            intent.putExtra("key_search_text", query);
        }
        startActivityForResult(intent, 1);
        ((FlipboardActivity) getActivity()).overridePendingTransition(0, 0);
        searchBox.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        Log.main.debug("DiscoveryFragment being destroyed");
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked, so the box reappears whatever result the search screen
        // returns.
        if (requestCode == 1) {
            // Return from search activity
            searchBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only ConfigFolder items open the content drawer, by their remote id; other item types do
        // nothing here.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof ConfigFolder) {
            ConfigFolder section = (ConfigFolder) item;
            ContentDrawerActivity.openContentDrawer(getActivity(), section.remoteid);
        }
    }
}
