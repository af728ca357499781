/*
 * Backs a search results list: an ordered list of SearchResultItem rows, each drawn with a layout
 * chosen from its feedType string. getItemViewType turns that string into one of nine row kinds,
 * and getView uses the kind either to build a new row or to rebind a recycled one through the
 * holder kept in the row's tag, so a recycled view must always come back to the case that created
 * it. The add, remove and clear methods assert they run on the UI thread and call
 * notifyDataSetChanged after changing the list. isEnabled makes header and loading rows
 * unclickable.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.model.SearchResultItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageLoader;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** List adapter for search result rows. */
public final class SearchResultAdapter extends BaseAdapter implements Filterable {
    /**
     * Row kinds returned by getItemViewType; the values 0 through 8 are each used once, which the
     * count of nine in getViewTypeCount relies on, and each trailing comment names the
     * SearchResultItem feed type mapped to that kind.
     */
    public static final int SOURCE_PROFILE_VIEW_TYPE = 2; // FEED_TYPE_SOURCE, FEED_TYPE_PROFILE
    public static final int MAGAZINE_VIEW_TYPE = 1; // FEED_TYPE_MAGAZINE
    public static final int TOPIC_VIEW_TYPE = 0; // FEED_TYPE_TOPIC
    public static final int SEEALL_VIEW_TYPE = 3; // FEED_TYPE_MORE
    public static final int LOADING_VIEW_TYPE = 8; // FEED_TYPE_LOADING
    public static final int HEADER_SUB_VIEW_TYPE = 4; // FEED_TYPE_HEADER_SUB
    public static final int HEADER_TOP_VIEW_TYPE = 5; // FEED_TYPE_HEADER_TOP
    public static final int THIRDPARTY_RESULT_VIEW_TYPE = 6; // FEED_TYPE_3RD_PARTY_RESULT
    public static final int SEEALL_COLLAPSE_VIEW_TYPE = 7; // FEED_TYPE_COLLAPSED

    /**
     * Package-visible with no setter in this class; getView copies it into every topic row on each
     * bind.
     */
    int topicLineNumber;
    /**
     * Handed to each topic row in getView; stays null until package code assigns it.
     */
    View.OnClickListener topicClickListener;
    /**
     * Rows in display order; getCount, getItem and getView all index into it by list position.
     */
    final List<SearchResultItem> items = new ArrayList<SearchResultItem>();
    private Context context;
    private LayoutInflater inflater;

    public SearchResultAdapter(Context context) {
        this.context = context;
        // Looked up once; it inflates the row layouts, and its context is the one given to
        // ImageLoader.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getViewTypeCount() {
        // Nine distinct kinds, 0 through 8, one per constant above.
        return 9;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list keep this -1, as does an item whose feedType matches none of
        // the branches below.
        int type = -1; // Indicating an error type
        if (position < items.size() && !items.isEmpty()) {
            String feedType = items.get(position).feedType;
            // Matching ignores case and the first matching branch wins, so a feedType that differs
            // from FEED_TYPE_MAGAZINE only in letter case still yields MAGAZINE_VIEW_TYPE; source
            // and profile items share one row kind.
            if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_TOPIC)) {
                type = TOPIC_VIEW_TYPE;
            } else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_MAGAZINE)) {
                type = MAGAZINE_VIEW_TYPE;
            } else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_SOURCE) || feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_PROFILE)) {
                type = SOURCE_PROFILE_VIEW_TYPE;
            } else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_MORE)) {
                type = SEEALL_VIEW_TYPE;
            } else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_HEADER_SUB)) {
                type = HEADER_SUB_VIEW_TYPE;
            } else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_HEADER_TOP)) {
                type = HEADER_TOP_VIEW_TYPE;
            } else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_3RD_PARTY_RESULT)) {
                type = THIRDPARTY_RESULT_VIEW_TYPE;
            } else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_COLLAPSED)) {
                type = SEEALL_COLLAPSE_VIEW_TYPE;
            } else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_LOADING)) {
                type = LOADING_VIEW_TYPE;
            }
        }
        return type;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever an item is inserted or removed ahead of
        // it.
        return position;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The framework passes a recycled row only of the same view type, which is what lets the
        // casts of view and its tag below hold.
        View view = convertView;
        // For a position outside the list nothing is bound and convertView comes back unchanged,
        // possibly null.
        if (position < items.size() && !items.isEmpty()) {
            SearchResultItem entry = items.get(position);
            String itemText;
            // An unknown feedType gives -1 here, which falls to the default branch and is drawn as
            // a source or profile row.
            switch (getItemViewType(position)) {
                case TOPIC_VIEW_TYPE: {
                    TopicSearchView topicSearchView;
                    // Topic rows are the TopicSearchView itself, with no holder in the tag.
                    if (view != null) {
                        topicSearchView = (TopicSearchView) view;
                    } else {
                        topicSearchView = new TopicSearchView(context);
                    }
                    // Listener, topics and line number are set on every bind, since a recycled row
                    // still carries another position's values.
                    topicSearchView.setTopicClickListener(topicClickListener);
                    topicSearchView.setItem(entry.topicList);
                    topicSearchView.setTopicLineNumber(topicLineNumber);
                    view = topicSearchView;
                }
                break;
                case SOURCE_PROFILE_VIEW_TYPE:
                default: {
                    SourceProfileViewHolder holder;
                    if (view != null) {
                        // The holder was stored in the tag when this row was inflated, so the
                        // child lookups run once per row.
                        holder = (SourceProfileViewHolder) view.getTag();
                    } else {
                        view = inflater.inflate(R.layout.source_profile_search_result, null);
                        holder = new SourceProfileViewHolder();
                        holder.iconView = (ImageView) view.findViewById(R.id.result_icon);
                        holder.titleView = (UsernameTextView) view.findViewById(R.id.title_text);
                        holder.subtitleView = (FLLabelTextView) view.findViewById(R.id.sub_title_text);
                        view.setTag(holder);
                    }
                    // The avatar is requested only when the item has an image URL, with the
                    // profile icon as placeholder.
                    if (entry.imageURL != null) {
                        ImageLoader.with(inflater.getContext())
                                .circleCrop()
                                .placeholder(R.drawable.icon_profile_down)
                                .load(entry.imageURL)
                                .into(holder.iconView);
                    } else {
                        holder.iconView.setImageResource(R.drawable.icon_profile_down);
                    }
                    holder.titleView.setText(entry.title);
                    holder.titleView.setVerifiedType(entry.verifiedType);
                    // A null description becomes an empty string so a recycled row does not keep
                    // the previous item's text.
                    itemText = (entry.description != null) ? entry.description : "";
                    holder.subtitleView.setText(itemText);
                }
                break;

                case MAGAZINE_VIEW_TYPE: {
                    MagazineViewHolder holder;
                    if (view != null) {
                        holder = (MagazineViewHolder) view.getTag();
                    } else {
                        view = inflater.inflate(R.layout.magazine_search_result, null);
                        holder = new MagazineViewHolder();
                        holder.imageView = (FLMediaView) view.findViewById(R.id.magazine_image);
                        holder.titleView = (FLLabelTextView) view.findViewById(R.id.title_text);
                        holder.authorView = (FLLabelTextView) view.findViewById(R.id.author_name);
                        holder.descriptionView = (FLTextView) view.findViewById(R.id.desc_text);
                        holder.metricsView = (FLLabelTextView) view.findViewById(R.id.magazine_metrics);
                        view.setTag(holder);
                    }
                    // The magazine cover is requested on every bind, with a light gray box shown
                    // until it arrives.
                    ImageLoader.with(inflater.getContext())
                            .placeholder(R.drawable.light_gray_box)
                            .load(entry.imageURL)
                            .into(holder.imageView);
                    holder.titleView.setText(entry.title);
                    itemText = (entry.description != null) ? entry.description : "";
                    holder.descriptionView.setText(itemText);
                    // The author is placed into the byline format; no author gives an empty
                    // byline.
                    itemText = (entry.magazineAuthor != null) ? String.format(context.getString(R.string.toc_magazine_byline), entry.magazineAuthor) : "";
                    holder.authorView.setText(itemText);
                    itemText = (entry.metricsDisplay != null) ? entry.metricsDisplay : "";
                    holder.metricsView.setText(itemText);
                }
                break;

                case SEEALL_VIEW_TYPE: {
                    SeeAllViewHolder holder;
                    if (view == null) {
                        view = View.inflate(context, R.layout.search_see_all, null);
                        holder = new SeeAllViewHolder();
                        holder.seeAllTextView = (FLLabelTextView) view.findViewById(R.id.see_all_text);
                        view.setTag(holder);
                    } else {
                        holder = (SeeAllViewHolder) view.getTag();
                    }
                    // The item's title is substituted into the see-all format string.
                    itemText = context.getString(R.string.see_all_search_results);
                    holder.seeAllTextView.setText(String.format(itemText, entry.title));
                }
                break;

                case SEEALL_COLLAPSE_VIEW_TYPE: {
                    SeeAllViewHolder holder;
                    if (view == null) {
                        view = View.inflate(context, R.layout.search_see_all, null);
                        holder = new SeeAllViewHolder();
                        holder.seeAllTextView = (FLLabelTextView) view.findViewById(R.id.see_all_text);
                        view.setTag(holder);
                    } else {
                        holder = (SeeAllViewHolder) view.getTag();
                    }
                    // Collapsed rows must be SearchCategory objects; any other SearchResultItem
                    // here throws ClassCastException. The number of pending items fills the
                    // format, so three pending items give that string formatted with 3.
                    SearchCategory category = (SearchCategory) entry;
                    // The format string comes from the category's searchView context rather than
                    // from the adapter's.
                    String seeAllSubsequently = category.searchView.getContext().getString(R.string.show_n_more_results_format);
                    holder.seeAllTextView.setText(Format.format(seeAllSubsequently, category.pendingItems.size()));
                }
                break;

                case HEADER_SUB_VIEW_TYPE: {
                    HeaderViewHolder holder;
                    if (view != null) {
                        holder = (HeaderViewHolder) view.getTag();
                    } else {
                        view = inflater.inflate(R.layout.content_drawer_row_header, null);
                        holder = new HeaderViewHolder();
                        holder.titleView = (TextHost) view.findViewById(R.id.title);
                        // The extra padding is applied once at inflate time; recycled rows keep
                        // it, so it is not repeated on rebind.
                        int textSize = context.getResources().getDimensionPixelSize(R.dimen.row_header_text_smaller);
                        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        view.setTag(holder);
                    }
                    // The title is shown in upper case; a null title skips the update.
                    if (entry.title != null) {
                        holder.titleView.setText(entry.title.toUpperCase());
                    }
                }
                break;

                case HEADER_TOP_VIEW_TYPE: {
                    HeaderViewHolder holder;
                    if (view != null) {
                        holder = (HeaderViewHolder) view.getTag();
                    } else {
                        view = inflater.inflate(R.layout.content_drawer_row_search_header, null);
                        holder = new HeaderViewHolder();
                        holder.titleView = (TextHost) view.findViewById(R.id.title);
                        holder.iconView = (FLMediaView) view.findViewById(R.id.icon);
                        view.setTag(holder);
                    }
                    if (entry.title != null) {
                        holder.titleView.setText(entry.title.toUpperCase());
                    }
                    // The header icon comes from the ConfigService of the item's service; with no
                    // config or no icon the view is set to GONE, so a recycled row drops its old
                    // icon.
                    ConfigService configService = FlipboardManager.instance.getConfigService(entry.service);
                    if (configService != null && configService.getIcon() != null) {
                        ImageLoader.with(inflater.getContext()).load(configService.getIcon()).into(holder.iconView);
                        holder.iconView.setVisibility(View.VISIBLE);
                    } else {
                        holder.iconView.setVisibility(View.GONE);
                    }
                    // A bannerColor is trimmed and parsed by Color.parseColor, so " #FF0000 "
                    // gives a red background with white title text; a null value, or one
                    // parseColor rejects with IllegalArgumentException, falls back to
                    // applyHeaderStyle.
                    if (entry.bannerColor != null) {
                        try {
                            view.setBackgroundColor(Color.parseColor(entry.bannerColor.trim()));
                            holder.titleView.setTextColor(FlipboardManager.instance.context.getResources().getColor(R.color.white));
                        } catch (IllegalArgumentException e) {
                            Log.main.debug("search result banner color can't be parsed: %s", entry.bannerColor);
                            e.printStackTrace();
                            applyHeaderStyle(view, holder);
                        }
                    } else {
                        applyHeaderStyle(view, holder);
                    }
                }
                break;

                case THIRDPARTY_RESULT_VIEW_TYPE: {
                    SearchResultViewHolder holder;
                    if (view != null) {
                        holder = (SearchResultViewHolder) view.getTag();
                        // A recycled icon is reset before it is bound to the new item.
                        holder.iconView.reset();
                    } else {
                        view = inflater.inflate(R.layout.content_drawer_row_search_result, null);
                        holder = new SearchResultViewHolder();
                        view.setTag(holder);
                        holder.topTextView = (TextHost) view.findViewById(R.id.toptext);
                        holder.topTextSuffixView = (TextHost) view.findViewById(R.id.toptext_suffix);
                        holder.bottomTextView = (TextHost) view.findViewById(R.id.bottomtext);
                        holder.verifiedImageView = (FLMediaView) view.findViewById(R.id.verified_image);
                        holder.iconView = (FLMediaView) view.findViewById(R.id.listview_icon);
                    }
                    TextHost topTextView = holder.topTextView;
                    TextHost bottomTextView = holder.bottomTextView;
                    FLMediaView iconView = holder.iconView;
                    // Each holder view is null-checked, so an id missing from the layout just
                    // skips that field.
                    if (topTextView != null) {
                        topTextView.setText(entry.title);
                    }

                    if (bottomTextView != null) {
                        // A null or empty description hides the bottom text through
                        // applyViewPadding with GONE; otherwise it is made visible and filled.
                        if (entry.description == null || entry.description.equals("")) {
                            FlipboardUtil.applyViewPadding(bottomTextView, View.GONE);
                        } else {
                            FlipboardUtil.applyViewPadding(bottomTextView, View.VISIBLE);
                            bottomTextView.setText(entry.description);
                        }
                    }

                    if (entry.imageURL != null) {
                        DisplayUtil.setVisibility(iconView, View.VISIBLE);
                        // A URL with this prefix is resolved with getIdentifier as a drawable name
                        // in the app's package; a result of 0 means no such resource, nothing is
                        // set, and the reset icon stays.
                        if (entry.imageURL.startsWith("R.drawable")) {
                            // the URL names a bundled drawable resource
                            String resName = entry.imageURL.substring(entry.imageURL.lastIndexOf('.') + 1);
                            int resId = context.getResources().getIdentifier(resName, "drawable", FlipboardManager.instance.context.getPackageName());
                            if (resId != 0) {
                                iconView.setBitmap(resId);
                            }
                        } else {
                            ImageLoader.with(inflater.getContext()).load(entry.imageURL).into(iconView);
                        }
                        // The icon size is written into the existing layout params: the small icon
                        // size for favicons, the row icon size otherwise.
                        ViewGroup.LayoutParams imageLayoutParams = iconView.getLayoutParams();
                        if (entry.isFavicon) {
                            imageLayoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.small_icon_size);
                            imageLayoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.small_icon_size);
                        } else {
                            imageLayoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.row_icon_size);
                            imageLayoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.row_icon_size);
                        }
                    } else {
                        DisplayUtil.setVisibility(iconView, View.GONE);
                    }

                    TextHost topTextSuffixView = holder.topTextSuffixView;
                    if (topTextSuffixView != null) {
                        // A missing suffix sets null text so a recycled row clears the previous
                        // suffix.
                        String titleSuffix = entry.titleSuffix;
                        if (titleSuffix != null) {
                            topTextSuffixView.setText(titleSuffix);
                        } else {
                            topTextSuffixView.setText(null);
                        }
                    }
                }
                break;

                case LOADING_VIEW_TYPE: {
                    // Loading rows carry no item data; an existing one is returned as is.
                    if (view == null) {
                        view = View.inflate(context, R.layout.content_drawer_row_loading, null);
                    }
                }
            }
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Top and sub headers and loading rows are not clickable; every other kind, including -1,
        // is.
        int type = getItemViewType(position);
        boolean canClick = true;
        switch (type) {
            case HEADER_TOP_VIEW_TYPE:
            case HEADER_SUB_VIEW_TYPE:
            case LOADING_VIEW_TYPE:
                canClick = false;
                break;
        }
        return canClick;
    }

    /**
     * Resets both background and title color, since a recycled top header may still carry a banner
     * color and white text from an earlier item.
     */
    private static void applyHeaderStyle(View view, HeaderViewHolder holder) {
        view.setBackgroundResource(R.drawable.content_guide_row_header_gradient);
        holder.titleView.setTextColor(FlipboardManager.instance.context.getResources().getColor(R.color.content_drawer_title));
    }

    /**
     * Appends at the end and redraws; each mutator below makes the same UI-thread assertion before
     * touching items.
     */
    public void addItem(SearchResultItem service) {
        FlipboardUtil.assertUiThread("SearchListAdapter:add_item");
        items.add(service);
        notifyDataSetChanged();
    }

    public void addItemAt(int index, SearchResultItem service) {
        FlipboardUtil.assertUiThread("SearchListAdapter:add_index_item");
        // List.add throws IndexOutOfBoundsException for an index below 0 or above the current
        // size.
        items.add(index, service);
        notifyDataSetChanged();
    }

    /**
     * The parameter shadows the field, so this.items is the backing list; the new items are
     * appended in order with a single redraw.
     */
    public void addAll(List<SearchResultItem> items) {
        FlipboardUtil.assertUiThread("SearchListAdapter:addAll_items");
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Scans the whole list and keeps the last index whose non-null feedType contains the argument
     * as a case-sensitive substring; for rows typed A, B, A and the argument A it returns 2, and
     * it returns -1 when nothing matches.
     */
    public int lastIndexOfFeedType(String feedType) {
        int idx = -1;
        for (int i = 0; i < items.size(); i++) {
            SearchResultItem item = items.get(i);
            if (item.feedType != null && item.feedType.contains(feedType)) {
                idx = i;
            }
        }
        return idx;
    }

    /**
     * @param service the item to remove
     * @return the index of the removed item, or a negative value if it was not found
     */
    public int removeItem(SearchResultItem service) {
        FlipboardUtil.assertUiThread("SearchListAdapter:remove_item");
        // indexOf compares with equals and only the first equal item is removed; the list is
        // redrawn only when something was removed.
        int idx = items.indexOf(service);
        if (idx >= 0) {
            items.remove(idx);
            this.notifyDataSetChanged();
        }
        return idx;
    }

    public void clear() {
        FlipboardUtil.assertUiThread("SearchListAdapter:clear");
        // Redraws even when the list was already empty.
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes every row whose feedType equals FEED_TYPE_MORE exactly, case included, and whose
     * title equals the category, so several rows can go. Iterator.remove is used because removing
     * through the list during the loop would throw ConcurrentModificationException; one redraw
     * follows, only if a row was removed.
     */
    public void removeLoadMoreForCategory(String category) {
        FlipboardUtil.assertUiThread("SearchListAdapter:removeLoadMoreForCategory");
        boolean changed = false;
        Iterator<SearchResultItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            SearchResultItem item = iterator.next();
            if (item.feedType != null && item.feedType.equals(SearchResultItem.FEED_TYPE_MORE)) {
                if (item.title != null && item.title.equals(category)) {
                    iterator.remove();
                    changed = true;
                }
            }
        }
        if (changed) {
            notifyDataSetChanged();
        }
    }
}
