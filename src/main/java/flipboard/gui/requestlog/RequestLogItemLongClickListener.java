/*
 * On a long press, copies the entry's URL to the clipboard and shows a short toast saying so.
 * Returning true consumes the press, so no ordinary click follows it.
 */
package flipboard.gui.requestlog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import flipboard.gui.ProgressToast;
import flipboard.model.RequestLogEntry;
import flipboard.toolbox.DisplayUtil;

import java.util.List;

final class RequestLogItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    final RequestLogFragment fragment;
    final List entries;

    RequestLogItemLongClickListener(RequestLogFragment fragment, List entries)
    {
        this.fragment = fragment;
        this.entries = entries;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Entries are indexed through the same reversed list that the adapter shows, so the
        // position matches the pressed row.
        DisplayUtil.copyToClipboard(this.fragment.getActivity(), ((RequestLogEntry)this.entries.get(position)).url);
        ProgressToast.makeText(this.fragment.getActivity(), "URL copied to clipboard.", Toast.LENGTH_SHORT).show();
        return true;
    }
}
