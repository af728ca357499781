/*
 * Adapter for the left-hand category list of the tablet content drawer, which also acts as that
 * list's click listener. It turns each list item into a header row or a category row, and paints
 * the selected row and its neighbour differently. A click calls setSelectedPosition, which redraws
 * the list, gives the item's children to the activity's sections adapter, and picks what the
 * right-hand panel shows. Positions 1 to 3 open fixed fragments, and later category positions show
 * the sections list. Every pass reads and writes shared fields on the activity, such as
 * sectionsList, fragmentContainer and rightListHeader.
 */
package flipboard.activities;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.TextHost;
import flipboard.model.ConfigFolder;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

final class ContentDrawerAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    final ContentDrawerTabletActivity activity;
    final List<ContentDrawerListItem> items;
    int scrollTarget;
    int selectedPosition;

    ContentDrawerAdapter(ContentDrawerTabletActivity activity) {
        this.items = new ArrayList<>();
        // Starts on position 1, the first of the fixed fragment positions in setSelectedPosition.
        this.selectedPosition = 1;
        this.activity = activity;
    }

    @Override
    public final Object getItem(int position) {
        return getListItem(position);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    private ContentDrawerListItem getListItem(int position) {
        return this.items.get(position);
    }

    private String getTitleAt(int position) {
        return getListItem(position).getTitle();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        // Header items use view type 1 and every other item type uses 0, which matches the count
        // of 2 that getViewTypeCount returns.
        if (getListItem(position).getItemType() == ContentDrawerListItem.ITEM_TYPE_HEADER) {
            return 1;
        }
        return 0;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Header rows are disabled, so the list ignores taps on them and onItemClick never gets a
        // header position.
        return getItemViewType(position) != 1;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        HeaderRowHolder holder;
        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                convertView = View.inflate(this.activity, R.layout.content_drawer_cat_row_header, null);
                holder = new HeaderRowHolder();
                holder.title = (TextHost) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (HeaderRowHolder) convertView.getTag();
            }
            ContentDrawerListItemHeader listItem = (ContentDrawerListItemHeader) getListItem(position);
            User user = FlipboardManager.instance.currentUser;
            String title;
            // The account's name is shown only when the user has a Flipboard account and the
            // header's category matches the add_more_favorites_title string, ignoring case.
            // Otherwise the item's own title is used.
            if (user.isFlipboardAccountMissing() || listItem.category == null || !listItem.category.equalsIgnoreCase(this.activity.getResources().getString(R.string.add_more_favorites_title))) {
                title = listItem.getTitle();
            } else {
                Account account = user.getAccountByService("flipboard");
                title = account.getName();
                if (TextUtils.isEmpty(title)) {
                    title = account.userService.screenname;
                }
            }
            // A missing title becomes empty so that toUpperCase below cannot throw.
            if (title == null) {
                title = "";
            }
            holder.title.setText(title.toUpperCase());
        } else {
            CategoryRowHolder rowHolder;
            if (convertView == null) {
                convertView = View.inflate(this.activity, R.layout.content_drawer_cat_row, null);
                rowHolder = new CategoryRowHolder();
                rowHolder.titleView = (FLTextView) convertView.findViewById(R.id.content_drawer_cat_row_text);
                rowHolder.rightDivider = convertView.findViewById(R.id.content_drawer_cat_row_divider_right);
                rowHolder.bottomDivider1 = convertView.findViewById(R.id.content_drawer_cat_row_divider_bottom1);
                rowHolder.bottomDivider2 = convertView.findViewById(R.id.content_drawer_cat_row_divider_bottom2);
                convertView.setTag(rowHolder);
            } else {
                rowHolder = (CategoryRowHolder) convertView.getTag();
            }
            rowHolder.titleView.setText(getTitleAt(position));
            // Recycled rows keep their old styling, so every branch sets all dividers, the
            // background and the text look.
            if (position != this.selectedPosition) {
                rowHolder.rightDivider.setVisibility(View.VISIBLE);
                // The row just above the selected one hides its bottom dividers so no line touches
                // the highlight. For example, with row 5 selected, row 4 hides its dividers.
                if (position == this.selectedPosition - 1) {
                    rowHolder.bottomDivider1.setVisibility(View.INVISIBLE);
                    rowHolder.bottomDivider2.setVisibility(View.INVISIBLE);
                } else {
                    rowHolder.bottomDivider1.setVisibility(View.VISIBLE);
                    rowHolder.bottomDivider2.setVisibility(View.VISIBLE);
                }
                convertView.setBackgroundDrawable(null);
                rowHolder.titleView.setTextColor(this.activity.getResources().getColor(R.color.true_black));
                rowHolder.titleView.setShadowLayer(0.01f, 0.0f, 2.0f, Color.argb(102, 255, 255, 255));
            } else {
                // The selected row drops its right divider entirely and hides both bottom
                // dividers. It then gets the highlight background and white text with a dark
                // shadow offset upward.
                rowHolder.rightDivider.setVisibility(View.GONE);
                rowHolder.bottomDivider1.setVisibility(View.INVISIBLE);
                rowHolder.bottomDivider2.setVisibility(View.INVISIBLE);
                convertView.setBackgroundResource(R.drawable.content_drawer_cat_selected);
                rowHolder.titleView.setTextColor(Color.WHITE);
                rowHolder.titleView.setShadowLayer(0.01f, 0.0f, -2.0f, Color.argb(102, 0, 0, 0));
            }
        }
        return convertView;
    }

    public final void setSelectedPosition(int position) {
        // Must run on the UI thread because it changes adapter data and view visibility.
        FlipboardUtil.assertUiThread("ContentDrawerTabletActivity:setSelectedPosition");
        Log.main.debug("setSelectedPostion with %s", Integer.valueOf(position));
        this.selectedPosition = position;
        // Redraws every row so the old highlight is cleared and the new one is drawn.
        notifyDataSetChanged();
        // A position at or beyond the item count still stores the selection and scrolls, but
        // changes no panel or sections.
        if (getCount() > position) {
            ContentDrawerListItem listItem = getListItem(position);
            List<ContentDrawerListItem> children = listItem.getChildren();
            // The sections adapter always gets the chosen item's children, even when the panel
            // below stays unchanged.
            this.activity.sectionsAdapter.setItems(children);
            boolean isHeader = listItem.getItemType() == ContentDrawerListItem.ITEM_TYPE_HEADER;
            // Position 0, headers and the "discover more" item match none of the branches below,
            // so the right-hand panel keeps what it showed before.
            boolean isCategoryPosition = position > 3;
            boolean isDiscoverMore = this.activity.getString(R.string.content_guide_discover_more_master_section_title).equals(listItem.getTitle());
            if (position == 1) {
                this.activity.rightListHeader.setText(getTitleAt(position));
                showFragment(this.activity.profileFragment);
            } else if (position == 2) {
                this.activity.rightListHeader.setText(getTitleAt(position));
                showFragment(this.activity.tocFragment);
            } else if (position == 3) {
                this.activity.rightListHeader.setText(getTitleAt(position));
                showFragment(this.activity.notificationsFragment);
            } else if (isCategoryPosition && !isHeader && !isDiscoverMore) {
                this.activity.fragmentContainer.setVisibility(View.GONE);
                // Only config folders carry their own categoryTitle. Other items, or a folder
                // whose categoryTitle is null, fall back to the title from the activity's
                // categories adapter.
                String categoryTitle = listItem.getItemType() == ContentDrawerListItem.ITEM_TYPE_CONFIG_FOLDER ? ((ConfigFolder) listItem).categoryTitle : null;
                if (categoryTitle == null) {
                    categoryTitle = this.activity.categoriesAdapter.getTitleAt(position);
                }
                this.activity.rightListHeader.setText(categoryTitle);
                this.activity.sectionsList.setVisibility(View.VISIBLE);
                this.activity.sectionsList.setClickable(true);
            }
        }
        // The scroll check is posted to the main thread, so it runs after this call returns rather
        // than inside it.
        this.activity.manager.postToMainThread(new ContentDrawerAdapter$1(this));
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Tapping the row that is already selected does nothing, so the sections list keeps its
        // scroll position.
        if (position != this.selectedPosition) {
            // Resets the sections list to its top for the new category's children, posted to run
            // on that list's message queue.
            this.activity.sectionsList.post(new ContentDrawerAdapter$2(this));
            setSelectedPosition(position);
        }
    }

    private void showFragment(BaseFragment frag) {
        this.activity.sectionsList.setVisibility(View.GONE);
        // commitAllowingStateLoss does not throw if the activity has already saved its state, but
        // this change may then be lost on restore.
        this.activity.getSupportFragmentManager().beginTransaction().replace(this.activity.fragmentContainer.getId(), frag).commitAllowingStateLoss();
        this.activity.fragmentContainer.setVisibility(View.VISIBLE);
    }
}
