/*
 * Lists the current user's sections on a drawer page for one filter, people or topics, which
 * newInstance chooses and onCreate restores. The fragment registers as an observer of the current
 * user when it is constructed. From then until onDestroy unregisters it, it refreshes its
 * TocDrawerAdapter on the main thread whenever the user reports changed sections. onCreateView
 * stacks the list, an optional find-more header and an empty-state view in a FrameLayout. Clicks
 * open the chosen section, and each visibility change submits a toc enter usage event.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;

import flipboard.activities.BaseVisibleFragment;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.EditableListView;
import flipboard.gui.FLTextView;
import flipboard.gui.GenericEducationView;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.NavigationHelper;

public final class TocDrawerListFragment extends BaseVisibleFragment implements AdapterView.OnItemClickListener, Observer {
    TocDrawerAdapter adapter;
    TocDrawerListFragment.Filter filter;

    /**
     * Registration happens only if a valid user exists at construction, while onDestroy removes
     * the observer unconditionally.
     */
    public TocDrawerListFragment() {
        User user = FlipboardManager.instance.currentUser;
        if (user != null && user.isValidUser()) {
            user.addObserver(this);
        }
    }

    /**
     * The filter is stored by enum name; valueOf in onCreate turns it back and throws if the
     * argument is missing or unknown.
     */
    public static TocDrawerListFragment newInstance(TocDrawerListFragment.Filter filter) {
        Bundle args = new Bundle();
        args.putString("filter", filter.name());
        TocDrawerListFragment frag = new TocDrawerListFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filter = TocDrawerListFragment.Filter.valueOf(getArguments().getString("filter"));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        EditableListView list = (EditableListView) View.inflate(context, R.layout.left_drawer_listview, null);

        adapter = new TocDrawerAdapter(this);
        // The adapter is seeded with the current sections here; later changes arrive through
        // onNotify.
        adapter.updateSections(FlipboardManager.instance.currentUser.sections);
        // The header is added only when the config enables suggested follows; its text and click
        // target depend on the filter, and any filter other than TOPICS opens the people finder.
        if (FlipboardManager.instance.getConfigSetting().EnableSuggestedFollows) {
            View headerView = View.inflate(context, R.layout.find_more_link_header, null);
            FLTextView titleTextView = (FLTextView) headerView.findViewById(R.id.find_more_text);
            if (filter == TocDrawerListFragment.Filter.TOPICS) {
                titleTextView.setText(R.string.scrolling_toc_find_topics_header_title);
            } else if (filter == TocDrawerListFragment.Filter.PEOPLE) {
                titleTextView.setText(R.string.scrolling_toc_find_friends_header_title);
            }
            titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (filter == TocDrawerListFragment.Filter.TOPICS) {
                        NavigationHelper.openGenericScreen(getActivity(), "toc_topics");
                    } else {
                        NavigationHelper.openFindPeople(getActivity(), FlipboardManager.instance.currentUser.userId, "toc_people");
                    }
                }
            });
            // The header is added before setAdapter below, and removing the divider affects the
            // whole list, not just the header.
            list.setDivider(null);
            list.addHeaderView(headerView);
        }

        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        if (filter == TocDrawerListFragment.Filter.TOPICS) {
            list.setSelector(R.drawable.rich_item_white_selector);
            list.setDrawSelectorOnTop(true);
        }
        // The empty view sits under the list in the same FrameLayout; setEmptyView lets the list
        // switch between the two as the adapter empties or fills.
        FrameLayout layout = new FrameLayout(context);
        GenericEducationView<TocDrawerListFragment.Filter> emptyView = new TocSubEmptyStateView(getActivity());
        emptyView.setItem(filter);
        list.setEmptyView(emptyView);
        layout.addView(emptyView);
        layout.addView(list);
        return layout;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // A null adapter tells a pending SECTIONS_CHANGED runnable that the view is gone, so the
        // runnable skips the update.
        adapter = null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        FlipboardManager.instance.currentUser.removeObserver(this);
    }

    @Override
    public final void onNotify(Object source, Object o, Object arg) {
        // Every notification is cast to User.Message, and only SECTIONS_CHANGED is acted on.
        User.Message message = (User.Message) o;
        if (message == User.Message.SECTIONS_CHANGED) {
            // The refresh is posted to the main thread, and adapter is checked only when the
            // runnable runs, because the view may have been destroyed by then.
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                public final void run() {
                    if (adapter != null) {
                        adapter.updateSections(FlipboardManager.instance.currentUser.sections);
                    }
                }
            });
        }
    }

    @Override
    public final void onVisible(boolean isVisible) {
        super.onVisible(isVisible);
        // An enter event is submitted on every call, including when isVisible is false, and it is
        // tagged people or topics according to the filter.
        UsageEvent enterEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.toc);
        if (filter == Filter.PEOPLE) {
            enterEvent.set(UsageEvent.CommonEventData.type, "people");
        } else if (filter == Filter.TOPICS) {
            enterEvent.set(UsageEvent.CommonEventData.type, "topics");
        }
        enterEvent.submit();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Clicking the find-more header gives null data here, so only section rows navigate.
        Section section = (Section) parent.getItemAtPosition(position);
        if (section != null) {
            NavigationHelper.openSection((FlipboardActivity) getActivity(), section, "toc");
        }
    }

    public enum Filter {
        PEOPLE, TOPICS;
    }

    /**
     * View holder for a row, whose two views are filled by the generated Holder binder.
     */
    public static class Holder {
        @Bind(R.id.toc_row_image) ImageView image;
        @Bind(R.id.toc_row_text) FLTextView text;
    }
}
