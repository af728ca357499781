/*
 * Stand-in for the app maker's bottom-sheet commons (com.flipboard.bottomsheet.commons, not taken
 * from a registry): a sheet that lists the activities able to handle an intent, as a grid of icons
 * and labels, plus any extra entries ("mixins") the app adds; picking one tells the listener.
 */
package com.flipboard.bottomsheet.commons;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IntentPickerSheetView extends FrameLayout {

    /** One entry of the picker: an activity, with its icon and label. */
    public static class ActivityInfo {
        public final Drawable icon;
        public final String label;
        public final ComponentName componentName;
        public final ResolveInfo resolveInfo;
        /** Anything the app wants to keep with the entry. */
        public Object tag;

        public ActivityInfo(Drawable icon, String label, Context context, Class<?> clazz) {
            this.icon = icon;
            this.label = label;
            this.componentName = new ComponentName(context, clazz.getName());
            this.resolveInfo = null;
        }

        ActivityInfo(ResolveInfo resolveInfo, PackageManager packageManager) {
            this.resolveInfo = resolveInfo;
            this.icon = resolveInfo.loadIcon(packageManager);
            this.label = String.valueOf(resolveInfo.loadLabel(packageManager));
            this.componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        }
    }

    public interface Filter<T> {
        boolean include(T info);
    }

    public interface OnIntentPickedListener {
        void onIntentPicked(ActivityInfo activityInfo);
    }

    private final Intent intent;
    private final OnIntentPickedListener listener;
    private Filter<ActivityInfo> filter;
    private List<ActivityInfo> mixins = new ArrayList<>();
    private Comparator<ActivityInfo> sortMethod;
    private final List<ActivityInfo> entries = new ArrayList<>();
    private final GridView grid;
    private final EntryAdapter adapter = new EntryAdapter();

    /**
     * Takes no title and shows only the grid. The library's picker constructor also takes a title,
     * which it shows above the grid.
     */
    public IntentPickerSheetView(Context context, Intent intent, OnIntentPickedListener listener) {
        super(context);
        this.intent = intent;
        this.listener = listener;
        grid = new GridView(context);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(dp(96));
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IntentPickerSheetView.this.listener.onIntentPicked(entries.get(position));
            }
        });
        addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Which of the activities found for the intent are shown; the mixins are always shown. */
    public void setFilter(Filter<ActivityInfo> filter) {
        this.filter = filter;
    }

    public void setMixins(List<ActivityInfo> mixins) {
        this.mixins = new ArrayList<>(mixins);
    }

    public void setSortMethod(Comparator<ActivityInfo> sortMethod) {
        this.sortMethod = sortMethod;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        entries.clear();
        PackageManager packageManager = getContext().getPackageManager();
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0)) {
            ActivityInfo info = new ActivityInfo(resolveInfo, packageManager);
            if (filter == null || filter.include(info)) {
                entries.add(info);
            }
        }
        entries.addAll(mixins);
        if (sortMethod != null) {
            Collections.sort(entries, sortMethod);
        }
        adapter.notifyDataSetChanged();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private class EntryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public ActivityInfo getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout cell = (LinearLayout) convertView;
            if (cell == null) {
                cell = new LinearLayout(getContext());
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                cell.setPadding(dp(8), dp(12), dp(8), dp(12));
                cell.addView(new ImageView(getContext()), new LinearLayout.LayoutParams(dp(48), dp(48)));
                TextView label = new TextView(getContext());
                label.setGravity(Gravity.CENTER_HORIZONTAL);
                label.setMaxLines(2);
                cell.addView(label);
            }
            ActivityInfo info = getItem(position);
            ((ImageView) cell.getChildAt(0)).setImageDrawable(info.icon);
            ((TextView) cell.getChildAt(1)).setText(info.label);
            return cell;
        }
    }
}
