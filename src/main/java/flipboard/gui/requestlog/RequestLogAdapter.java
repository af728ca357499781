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

    RequestLogAdapter(RequestLogFragment paramRequestLogFragment, List paramList)
    {
        this.fragment = paramRequestLogFragment;
        this.entries = paramList;
    }

    @Override
    public final Object getItem(int paramInt)
    {
        return getEntry(paramInt);
    }

    @Override
    public final int getCount()
    {
        return this.entries.size();
    }

    private RequestLogEntry getEntry(int paramInt)
    {
        return (RequestLogEntry)this.entries.get(paramInt);
    }

    @Override
    public final long getItemId(int paramInt)
    {
        return paramInt;
    }

    @Override
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
        LogRowViewHolder localLogRowViewHolder;
        if (paramView == null)
        {
            paramView = View.inflate(this.fragment.getActivity(), R.layout.settings_click_row, null);
            localLogRowViewHolder = new LogRowViewHolder();
            paramView.setTag(localLogRowViewHolder);
            localLogRowViewHolder.urlText = ((FLLabelTextView)paramView.findViewById(R.id.settings_click_row_text));
            localLogRowViewHolder.urlText.setTextSize(14);
            localLogRowViewHolder.footerText = ((FLLabelTextView)paramView.findViewById(R.id.settings_click_row_footer));
            localLogRowViewHolder.footerText.setVisibility(0);
        }
        else
        {
            localLogRowViewHolder = (LogRowViewHolder)paramView.getTag();
        }
        RequestLogEntry localRequestLogEntry = getEntry(paramInt);
        localLogRowViewHolder.urlText.setText(localRequestLogEntry.url);
        localLogRowViewHolder.footerText.setText(TimeFormatter.formatShortTimeAgo(this.fragment.getActivity(), localRequestLogEntry.startTimeUTC, false));
        return paramView;
    }
}
