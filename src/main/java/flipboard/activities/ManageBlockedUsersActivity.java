/*
 * Lists the accounts the user has blocked, with every row checked, and lets the user uncheck rows.
 * The Save item is visible only while some row is unchecked. Saving unblocks exactly the unchecked
 * users and finishes on success. The list is filled by ManageBlockedUsersActivity$2 and the
 * unblock chain runs through $6, $5, $4 and $3.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.service.ApiService;
import flipboard.toolbox.rx.LifecycleBinder;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import flipboard.model.FeedSectionLink;
import flipboard.util.ImageLoader;
import java.util.List;
import android.widget.ImageView;
import android.widget.TextView;
import flipboard.gui.UsernameTextView;

public class ManageBlockedUsersActivity extends FlipboardActivity {
    ManageBlockedUsersActivity.Adapter adapter;
    @Bind(R.id.blocked_list) ListView list;
    private MenuItem saveMenuItem;
    @Bind(R.id.toolbar) FLToolbar toolbar;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_blocked_users);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        adapter = new ManageBlockedUsersActivity.Adapter(this);
        list.setAdapter(adapter);
        // The empty text shows whenever the adapter count is 0, including before the request
        // returns.
        list.setEmptyView(findViewById(R.id.list_empty_text));
        list.setOnItemClickListener(new ManageBlockedUsersActivity$1(this));

        // The response is delivered to ManageBlockedUsersActivity$2, which fills the adapter; the
        // chain is bound to the activity lifecycle and shows progress from createProgressBuilder.
        ApiService.getClient().blocks("flipboard").subscribeOn(Schedulers.io()).compose(LifecycleBinder.bindActivity(this)).observeOn(AndroidSchedulers.mainThread()).compose(createProgressBuilder().build()).subscribe(new ManageBlockedUsersActivity$2(this));
    }

    // the save item is only shown while at least one user is unchecked
    final void updateSaveMenuItem() {
        boolean itemsUncheckedExist = false;
        // Stops at the first unchecked row; an empty list leaves the flag false and the item
        // hidden.
        for (int i = 0; i < list.getCount(); i++) {
            if (!list.isItemChecked(i)) {
                itemsUncheckedExist = true;
                break;
            }
        }
        saveMenuItem.setVisible(itemsUncheckedExist);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_manage_blocked_users, menu);
        // Must be assigned before updateSaveMenuItem, which dereferences it.
        saveMenuItem = menu.findItem(R.id.save);
        updateSaveMenuItem();
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Indices 0 to count-1 are kept by $6 only when unchecked, mapped by $5 to userIDs and
            // gathered via toList() into the list $4 unblocks; $3 finishes or
            // reports failure. Example: three users with only index 1 unchecked unblocks [userID
            // of item 1].
            case R.id.save:
                // unblock every user that was unchecked
                Observable.range(0, adapter.getCount()).filter(new ManageBlockedUsersActivity$6(this))
                        .map(new ManageBlockedUsersActivity$5(this)).toList().observeOn(Schedulers.io())
                        .flatMap(new ManageBlockedUsersActivity$4(this)).compose(LifecycleBinder.bindActivity(this))
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new ManageBlockedUsersActivity$3(this));
                break;
        }
        // Reached for Save as well, after the chain has been started.
        return super.onOptionsItemSelected(item);
    }

    @Override public final String getScreenName() {
        return "manage_blocked_users";
    }

    /*
     * Supplies blocked-user rows to the ListView from the items list that ManageBlockedUsersActivity$2
     * assigns. A null list reads as empty. Each row is inflated once and reused through the ViewHolder
     * kept in its tag.
     */

    final static class Adapter extends BaseAdapter {
        List<FeedSectionLink> items;
        private final LayoutInflater inflater;

        @Override
        public final Object getItem(int position) {
            return getItemAt(position);
        }

        Adapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getCount() {
            // Null items count as 0 rows, which also shows the list's empty view.
            return this.items == null ? 0 : this.items.size();
        }

        public final FeedSectionLink getItemAt(int position) {
            // Unlike getCount, this assumes items is set and the position is in range.
            return this.items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Ids come from the title's hash, so two users with the same title get the same id.
            return this.items.get(position).title.hashCode();
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ManageBlockedUsersActivity.Adapter.ViewHolder vh;
            // A new row is inflated with its holder stored in the tag; a recycled row gets the holder
            // back from that tag.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.list_item_blocked_user, parent, false);
                vh = new ManageBlockedUsersActivity.Adapter.ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ManageBlockedUsersActivity.Adapter.ViewHolder) convertView.getTag();
            }
            FeedSectionLink item = getItemAt(position);
            // A usable image URL loads as an avatar over a gray placeholder; otherwise the default
            // avatar is set, which also clears any image left on a recycled row.
            if (item.image != null && item.image.hasValidUrl()) {
                ImageLoader.with(this.inflater.getContext()).circleCrop().placeholder(R.drawable.light_gray_box).load(item.image).into(vh.avatar);
            } else {
                vh.avatar.setImageResource(R.drawable.avatar_default);
            }
            vh.name.setText(item.title);
            vh.name.setVerifiedType(item.verifiedType);
            vh.description.setText(item.description);
            return convertView;
        }

        /*
         * Holds one row's views, bound once from the row view when the row is inflated, so recycled rows
         * reuse them instead of searching the view again.
         */

        static class ViewHolder {
            @Bind(R.id.avatar_image) ImageView avatar;
            @Bind(R.id.description) TextView description;
            @Bind(R.id.title) UsernameTextView name;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
