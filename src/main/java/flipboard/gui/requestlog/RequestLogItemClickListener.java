/*
 * Opens a tapped log entry in a detail fragment that replaces the fragment container and is added
 * to the back stack, so Back returns to the list. The entry is handed to the detail fragment
 * before the transaction commits, because its view needs it.
 */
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

    RequestLogItemClickListener(RequestLogFragment fragment, List entries)
    {
        this.fragment = fragment;
        this.entries = entries;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        RequestLogEntry entry = (RequestLogEntry)this.entries.get(position);
        RequestLogDetailFragment detailFragment = new RequestLogDetailFragment();
        detailFragment.entry = entry;
        this.fragment.getFragmentManager().beginTransaction().replace(R.id.fragment_container, detailFragment).addToBackStack("single log entry").commit();
    }
}
