/*
 * Shows one request log entry as pretty-printed JSON in a text view that scrolls both ways. The
 * view is returned at once with placeholder text while a JsonFormatTask formats the entry in the
 * background. The entry must be set before the view is created, because the task reads it.
 */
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
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Context context = inflater.getContext();
        int padding = context.getResources().getDimensionPixelSize(R.dimen.item_space);
        ScrollView scrollView = new ScrollView(context);
        scrollView.setPadding(padding, padding, padding, padding);
        // Lets the content fill the viewport height when it is shorter than the screen.
        scrollView.setFillViewport(true);
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
        scrollView.addView(horizontalScrollView);
        FLTextView textView = new FLTextView(context);
        textView.setText("Parsing and formatting json...");
        horizontalScrollView.addView(textView);
        new JsonFormatTask(this, textView).execute(new Void[] { null });
        return scrollView;
    }
}
