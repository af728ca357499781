package flipboard.gui.requestlog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import flipboard.activities.BaseFragment;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.model.RequestLogEntry;

public final class RequestLogDetailFragment extends BaseFragment
{
    RequestLogEntry entry;

    @Override
    public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
    {
        Context localContext = paramLayoutInflater.getContext();
        int i = localContext.getResources().getDimensionPixelSize(R.dimen.item_space);
        ScrollView localScrollView = new ScrollView(localContext);
        localScrollView.setPadding(i, i, i, i);
        localScrollView.setFillViewport(true);
        HorizontalScrollView localHorizontalScrollView = new HorizontalScrollView(localContext);
        localScrollView.addView(localHorizontalScrollView);
        FLTextView localFLTextView = new FLTextView(localContext);
        localFLTextView.setText("Parsing and formatting json...");
        localHorizontalScrollView.addView(localFLTextView);
        new JsonFormatTask(this, localFLTextView).execute(new Void[] { null });
        return localScrollView;
    }
}
