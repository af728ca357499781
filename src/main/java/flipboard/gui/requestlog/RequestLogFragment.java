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
    public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
    {
        this.listView = ((ListView)View.inflate(paramLayoutInflater.getContext(), R.layout.left_drawer_listview, null));
        showEntries(RequestLogStore.getLogs());
        setHasOptionsMenu(true);
        return this.listView;
    }

    // Shows the newest entries first
    private void showEntries(List<RequestLogEntry> paramList)
    {
        ArrayList localArrayList = new ArrayList<>(paramList);
        Collections.reverse(localArrayList);
        RequestLogAdapter localAdapter = new RequestLogAdapter(this, localArrayList);
        this.listView.setAdapter(localAdapter);
        this.listView.setOnItemClickListener(new RequestLogItemClickListener(this, localArrayList));
        this.listView.setOnItemLongClickListener(new RequestLogItemLongClickListener(this, localArrayList));
    }

    @Override
    public final void onCreateOptionsMenu(Menu paramMenu, MenuInflater paramMenuInflater)
    {
        paramMenuInflater.inflate(R.menu.requests_log, paramMenu);
        super.onCreateOptionsMenu(paramMenu, paramMenuInflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem paramMenuItem)
    {
        switch (paramMenuItem.getItemId())
        {
        case R.id.flipboard_api_requests:
            showEntries(RequestLogStore.getLogs());
            break;
        default:
            break;
        }
        return true;
    }
}
