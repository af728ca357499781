/*
 * Backs one page of a drill-down list of sections. Tapping a folder pushes a new page with its own
 * adapter onto the activity's view flipper, while tapping a leaf returns its id to the caller and
 * finishes. Pages grow on scroll: when the end comes into view and nextPageKey is known, a loading
 * row is appended and the next page requested, and LoadCallback, SuccessTask and FailureTask then
 * update items and nextPageKey on the main thread. Type 1 items are drawn as headers and never
 * clickable.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.TextHost;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.SectionListItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.DisplayUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

final class SubsectionAdapter extends BaseAdapter implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    final SubsectionActivity activity;
    private LayoutInflater inflater;
    /**
     * Key of the next page to request; null means no more pages or a request in flight, which is
     * what stops onScroll from sending duplicates.
     */
    String nextPageKey;
    List<ContentDrawerListItem> items;
    /**
     * One placeholder row reused across requests; it sits in items while loading, is removed by
     * SuccessTask or FailureTask, and isEnabled keeps it unclickable.
     */
    SectionListItem loadingItem;

    public SubsectionAdapter(SubsectionActivity subsectionActivity, List<ContentDrawerListItem> initialItems) {
        activity = subsectionActivity;
        inflater = (LayoutInflater) subsectionActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = initialItems;
        // A null list becomes an empty one so getCount and addItems never see null; a non-null
        // list is used directly and changed in place.
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    private ContentDrawerListItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are just positions, which is why hasStableIds reports false; a row's id changes when
        // items are added or the loading row removed.
        return position;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps on headers, the loading row and out-of-range positions.
        if (isEnabled(position)) {
            ContentDrawerListItem item = getItemAt(position);
            // Every clickable item is cast to SectionListItem; any other ContentDrawerListItem
            // would throw ClassCastException here.
            String remoteid = ((SectionListItem) item).remoteid != null ? ((SectionListItem) item).remoteid.toString() : null;
            String pageKey = ((SectionListItem) item).pageKey;
            // Disabled items never navigate; they only show the limited-access alert, and only
            // when a service is known.
            if (item.isDisabled()) {
                if (item.getService() != null) {
                    FlipboardManager.instance.tryShowLimitedAccessAlert(activity, item.getService(), true, null);
                }
            } else if (item.isFolder() || remoteid == null) {
                final View rowView = View.inflate(activity, R.layout.choose_account_item_list, null);
                // The child page gets a new adapter over the item's children and acts as its own
                // click and scroll listener, so taps and paging recurse through this same code.
                SubsectionAdapter adapter = new SubsectionAdapter(activity, item.getChildren());
                ListView listView = (ListView) rowView.findViewById(R.id.list_view);
                listView.setAdapter(adapter);
                listView.setEmptyView(rowView.findViewById(R.id.empty_container));
                listView.setOnItemClickListener(adapter);
                listView.setOnScrollListener(adapter);
                // If the item has no children, we may need to load the next page of items.
                if (item.getChildren() == null || item.getChildren().isEmpty()) {
                    // The page's empty container view is passed along with the item's pageKey to
                    // load this page's children.
                    activity.fetchSections(adapter, pageKey, rowView.findViewById(R.id.empty_container));
                }

                // The new page is added and then shown with slide animations; the previous page
                // stays in the flipper behind it.
                activity.viewFlipper.addView(rowView);
                activity.viewFlipper.setInAnimation(activity, R.anim.slide_in_from_end);
                activity.viewFlipper.setOutAnimation(activity, R.anim.slide_out_to_start);
                activity.viewFlipper.showNext();
            } else {
                Intent data = new Intent();
                data.putExtra("sid", remoteid);
                // The section is added to the current user only if missing, so picking an existing
                // one does not create a duplicate.
                if (activity.manager.currentUser.findSection(remoteid) == null) {
                    activity.manager.currentUser.addTempSection(new Section(remoteid, item.getTitle(), activity.serviceName, item.getIcon(), false));
                }
                // The caller receives the remote id under the "sid" extra with RESULT_OK.
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
                activity.overridePendingTransition(0, R.anim.fade_out); // Fade out since we're finishing.
            }
        }
    }


    @Override
    public final boolean isEnabled(int position) {
        if (position < items.size() && !items.isEmpty()) {
            ContentDrawerListItem item = items.get(position);
            // For example the loading row and a type 1 header both return false, while any other
            // in-range item returns true.
            return item != loadingItem && item.getItemType() != 1;
        }
        return false;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        // Type 1 maps to view type 0 (header layout) and everything else to 1, matching the two
        // layouts inflated in getView.
        return getItemAt(position).getItemType() == 1 ? 0 : 1;
    }


    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (position < items.size() && !items.isEmpty()) {
            ContentDrawerListItem item = items.get(position);
            if (item.getItemType() == 1) {
                TextHost topText;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.content_drawer_row_header, null);
                    topText = (TextHost) convertView.findViewById(R.id.title);
                    // Header views keep their title TextHost as the tag while row views keep a
                    // RowViewHolder; the separate view types keep these tags from being mixed.
                    convertView.setTag(topText);
                } else {
                    topText = (TextHost) convertView.getTag();
                }
                topText.setText(item.getName());
            } else {
                RowViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.content_drawer_row_default, null);
                    holder = new RowViewHolder(this);
                    convertView.setTag(holder);
                    holder.topText = (TextHost) convertView.findViewById(R.id.toptext);
                    holder.topSuffix = (TextHost) convertView.findViewById(R.id.toptext_suffix);
                    holder.bottomText = (TextHost) convertView.findViewById(R.id.bottomtext);
                    holder.icon = (FLMediaView) convertView.findViewById(R.id.listview_icon);
                    holder.unreadView = (TextHost) convertView.findViewById(R.id.unreadCount);
                } else {
                    holder = ((RowViewHolder) convertView.getTag());
                    holder.icon.reset();
                }


                String remoteid = ((SectionListItem) item).remoteid != null ? ((SectionListItem) item).remoteid.toString() : null;
                // The row for the activity's current sectionId is highlighted; other rows clear
                // the background so a recycled highlight does not carry over.
                if (remoteid != null && remoteid.equals(activity.sectionId)) {
                    convertView.setBackgroundResource(R.color.background_light_highlighted);
                } else {
                    convertView.setBackgroundDrawable(null);
                }

                TextHost topText = holder.topText;
                TextHost bottomText = holder.bottomText;
                FLMediaView icon = holder.icon;
                if (topText != null) {
                    topText.setText(item.getName());
                    topText.setTextColor(activity.getResources().getColor(item.isDisabled() ? R.color.content_drawer_subtitle_grey : R.color.content_drawer_title));
                }

                if (bottomText != null) {
                    if (item.getDescription() != null && !item.getDescription().equals("")) {
                        FlipboardUtil.applyViewPadding(bottomText, 0);
                        bottomText.setText(item.getDescription());
                    } else {
                        //Hide bottom text and padding
                        FlipboardUtil.applyViewPadding(bottomText, View.GONE);
                    }
                }

                // The icon is hidden when the view is missing, the item has no icon, or the item
                // asks to hide its image; when shown it is sized to row_icon_size.
                if (icon == null || item.getIcon() == null || item.hideImageURL()) {
                    DisplayUtil.setVisibility(icon, View.GONE);
                } else {
                    DisplayUtil.setVisibility(icon, View.VISIBLE);
                    ImageLoader.with(activity).load(item.getIcon()).into(icon);
                    ViewGroup.LayoutParams params = icon.getLayoutParams();
                    params.width = activity.getResources().getDimensionPixelSize(R.dimen.row_icon_size);
                    params.height = activity.getResources().getDimensionPixelSize(R.dimen.row_icon_size);
                }


                TextHost topSuffix = holder.topSuffix;
                if (topSuffix != null) {
                    String suffix = item.getTitleSuffix();
                    if (suffix != null) {
                        topSuffix.setText(suffix);
                    } else {
                        // Clearing a null suffix keeps a reused row from showing an old one.
                        topSuffix.setText(null);
                    }
                }

                if (!item.isFolder()) {
                    TextHost unreadView = holder.unreadView;
                    // Only non-folder rows show the count; it is shown for type 8 items above
                    // zero, so 5 shows "5" and exactly 1000 shows "999+".
                    if (item.getItemType() == 8 && item.getUnreadCount() > 0) {
                        unreadView.setText(item.getUnreadCount() == 1000 ? "999+" : Integer.toString(item.getUnreadCount()));
                        FlipboardUtil.applyViewPadding(unreadView, 0);
                    } else {
                        FlipboardUtil.applyViewPadding(unreadView, View.GONE);
                    }
                } else {
                    FlipboardUtil.applyViewPadding(holder.unreadView, View.GONE);
                }
            }
        }
        return convertView;
    }


    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }


    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paging fires when the last visible row reaches the end: with firstVisibleItem 10,
        // visibleItemCount 5 and totalItemCount 15, 10 + 5 >= 15 triggers a request; a
        // configService and a known nextPageKey are also required.
        if (activity.configService != null && nextPageKey != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            final String pageKey = nextPageKey;
            // Clearing the key before requesting blocks more requests while this one is out;
            // SuccessTask sets the next key and FailureTask puts this one back.
            nextPageKey = null;
            // Add a loading indicator to the list
            if (loadingItem == null) {
                loadingItem = new SectionListItem();
                loadingItem.setTitle(activity.getString(R.string.loading));
            }
            items.add(loadingItem);
            notifyDataSetChanged();
            // The callback carries this adapter and the requested key so the outcome is applied to
            // this page.
            FlipboardManager.instance.getFlap().loadSectionList(FlipboardManager.instance.currentUser, activity.configService, pageKey, new LoadCallback(this, pageKey));
        }
    }

    public final void addItems(List<ContentDrawerListItem> newItems) {
        // Does not notify the list; callers call notifyDataSetChanged themselves.
        checkUiThread();
        items.addAll(newItems);
    }

    static void checkUiThread() {
        // Compares the main looper's thread with the calling thread and throws RuntimeException on
        // any other thread.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new RuntimeException("Only the UI thread is allowed to do this");
        }
    }
}
