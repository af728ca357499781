/*
 * Lists the stored request logs, newest first, reloading them from RequestLogStore when the view
 * is created and when the options-menu item is chosen. Each load copies and reverses the logs.
 * That one list is shared by a new adapter and the click and long-click listeners, so positions
 * line up across all three.
 */
package flipboard.gui.requestlog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import flipboard.activities.BaseFragment;
import flipboard.app.R;
import flipboard.io.RequestLogStore;
import flipboard.model.RequestLogEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RequestLogFragment extends BaseFragment
{
    private ListView listView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.listView = ((ListView)View.inflate(inflater.getContext(), R.layout.left_drawer_listview, null));
        showEntries(RequestLogStore.getLogs());
        setHasOptionsMenu(true);
        return this.listView;
    }

    // Shows the newest entries first
    private void showEntries(List<RequestLogEntry> logs)
    {
        // Copies before reversing so the list returned by the store keeps its own order.
        ArrayList entries = new ArrayList<>(logs);
        Collections.reverse(entries);
        RequestLogAdapter adapter = new RequestLogAdapter(this, entries);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new RequestLogItemClickListener(this, entries));
        this.listView.setOnItemLongClickListener(new RequestLogItemLongClickListener(this, entries));
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        menuInflater.inflate(R.menu.requests_log, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.flipboard_api_requests:
            // Rebuilds the adapter and listeners with a fresh snapshot of the logs.
            showEntries(RequestLogStore.getLogs());
            break;
        default:
            break;
        }
        // Returns true for every menu item, marking each selection as handled here.
        return true;
    }
}
