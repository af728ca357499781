package flipboard.gui.requestlog;

import android.view.View;
import android.widget.AdapterView;

import flipboard.app.R;
import flipboard.model.RequestLogEntry;

import java.util.List;

final class RequestLogItemClickListener implements AdapterView.OnItemClickListener
{
    final RequestLogFragment fragment;
    final List entries;

    RequestLogItemClickListener(RequestLogFragment paramRequestLogFragment, List paramList)
    {
        this.fragment = paramRequestLogFragment;
        this.entries = paramList;
    }

    @Override
    public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
    {
        RequestLogEntry localRequestLogEntry = (RequestLogEntry)this.entries.get(paramInt);
        RequestLogDetailFragment localRequestLogDetailFragment = new RequestLogDetailFragment();
        localRequestLogDetailFragment.entry = localRequestLogEntry;
        this.fragment.getFragmentManager().beginTransaction().replace(R.id.fragment_container, localRequestLogDetailFragment).addToBackStack("single log entry").commit();
    }
}
