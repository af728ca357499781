/*
 * List adapter over request log entries that shows each entry's URL with a short relative time
 * beneath it. Rows are inflated from the settings click-row layout once and recycled through a
 * LogRowViewHolder stored as the view's tag. After that, only the two texts are rebound for each
 * position.
 */
package flipboard.gui.requestlog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.model.RequestLogEntry;
import flipboard.util.TimeFormatter;

import java.util.List;

final class RequestLogAdapter extends BaseAdapter
{
    final RequestLogFragment fragment;
    final List entries;

    RequestLogAdapter(RequestLogFragment fragment, List entries)
    {
        this.fragment = fragment;
        this.entries = entries;
    }

    @Override
    public final Object getItem(int position)
    {
        return getEntry(position);
    }

    @Override
    public final int getCount()
    {
        return this.entries.size();
    }

    private RequestLogEntry getEntry(int position)
    {
        // The raw list is cast element by element, so a non-RequestLogEntry element fails here
        // with a ClassCastException.
        return (RequestLogEntry)this.entries.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        // Ids are just positions, so they shift whenever the list order changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        LogRowViewHolder holder;
        // New rows get their holder attached as the tag before binding, which the recycled branch
        // below relies on.
        if (convertView == null)
        {
            convertView = View.inflate(this.fragment.getActivity(), R.layout.settings_click_row, null);
            holder = new LogRowViewHolder();
            convertView.setTag(holder);
            holder.urlText = ((FLLabelTextView)convertView.findViewById(R.id.settings_click_row_text));
            holder.urlText.setTextSize(14);
            holder.footerText = ((FLLabelTextView)convertView.findViewById(R.id.settings_click_row_footer));
            // The footer is made visible explicitly so it can hold the time text.
            holder.footerText.setVisibility(View.VISIBLE);
        }
        else
        {
            holder = (LogRowViewHolder)convertView.getTag();
        }
        RequestLogEntry entry = getEntry(position);
        holder.urlText.setText(entry.url);
        // Relative time measured from the entry's start time in UTC.
        holder.footerText.setText(TimeFormatter.formatShortTimeAgo(this.fragment.getActivity(), entry.startTimeUTC, false));
        return convertView;
    }
}
