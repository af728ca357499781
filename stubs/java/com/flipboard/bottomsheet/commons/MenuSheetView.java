/*
 * Stand-in for the app maker's bottom-sheet commons (com.flipboard.bottomsheet.commons, not taken
 * from a registry): a sheet that shows the visible items of a menu as a list or a grid, under an
 * optional title; a tap on an item goes to the click listener.
 */
package com.flipboard.bottomsheet.commons;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds its views in code: an optional title above a list, or a three-column grid, of the menu's
 * visible items. Items added through getMenu show only after updateMenu copies the visible ones
 * into shownItems. A tap passes the item at that position to the listener, and the listener's
 * return value is not used.
 */
public class MenuSheetView extends LinearLayout {

    public enum MenuType {
        LIST, GRID
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private final MenuType menuType;
    private final MenuBuilder menu;
    private final List<MenuItem> shownItems = new ArrayList<>();
    private final ItemAdapter adapter = new ItemAdapter();

    public MenuSheetView(Context context, MenuType menuType, OnMenuItemClickListener listener) {
        this(context, menuType, null, listener);
    }

    public MenuSheetView(Context context, MenuType menuType, CharSequence title, final OnMenuItemClickListener listener) {
        super(context);
        this.menuType = menuType;
        this.menu = new MenuBuilder(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setPadding(dp(16), dp(16), dp(16), dp(8));
            addView(titleView);
        }
        AbsListView list;
        if (menuType == MenuType.GRID) {
            GridView grid = new GridView(context);
            grid.setNumColumns(3);
            list = grid;
        } else {
            list = new ListView(context);
        }
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onMenuItemClick(shownItems.get(position));
                }
            }
        });
        addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public Menu getMenu() {
        return menu;
    }

    /** Shows the menu's items as they are now (call it after adding, removing or hiding items). */
    public void updateMenu() {
        shownItems.clear();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                shownItems.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shownItems.size();
        }

        @Override
        public MenuItem getItem(int position) {
            return shownItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getItemId();
        }

        @Override
        public boolean isEnabled(int position) {
            return getItem(position).isEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(getContext());
                boolean grid = menuType == MenuType.GRID;
                row.setOrientation(grid ? VERTICAL : HORIZONTAL);
                row.setGravity(grid ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL);
                row.setPadding(dp(16), dp(12), dp(16), dp(12));
                row.addView(new ImageView(getContext()), new LayoutParams(dp(24), dp(24)));
                TextView title = new TextView(getContext());
                title.setPadding(grid ? 0 : dp(16), grid ? dp(8) : 0, 0, 0);
                row.addView(title);
            }
            MenuItem item = getItem(position);
            ImageView icon = (ImageView) row.getChildAt(0);
            icon.setImageDrawable(item.getIcon());
            icon.setVisibility(item.getIcon() != null ? VISIBLE : GONE);
            ((TextView) row.getChildAt(1)).setText(item.getTitle());
            return row;
        }
    }
}
