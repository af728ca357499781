package flipboard.gui.requestlog;

import android.view.View;
import android.widget.AdapterView;

import flipboard.gui.ProgressToast;
import flipboard.model.RequestLogEntry;
import flipboard.toolbox.DisplayUtil;

import java.util.List;

final class RequestLogItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    final RequestLogFragment fragment;
    final List entries;

    RequestLogItemLongClickListener(RequestLogFragment paramRequestLogFragment, List paramList)
    {
        this.fragment = paramRequestLogFragment;
        this.entries = paramList;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
    {
        DisplayUtil.copyToClipboard(this.fragment.getActivity(), ((RequestLogEntry)this.entries.get(paramInt)).url);
        ProgressToast.makeText(this.fragment.getActivity(), "URL copied to clipboard.", 0).show();
        return true;
    }
}
