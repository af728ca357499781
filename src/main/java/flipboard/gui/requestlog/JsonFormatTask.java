/*
 * Background task that pretty-prints the fragment's request log entry as JSON off the main thread.
 * It then puts the result into the given text view on the main thread, replacing the placeholder
 * text that was shown meanwhile.
 */
package flipboard.gui.requestlog;

import android.os.AsyncTask;

import flipboard.gui.FLTextView;
import flipboard.toolbox.CommonUtils;

final class JsonFormatTask extends AsyncTask<Void, Void, String>
{
    final RequestLogDetailFragment fragment;
    final FLTextView textView;

    JsonFormatTask(RequestLogDetailFragment fragment, FLTextView textView)
    {
        this.fragment = fragment;
        this.textView = textView;
    }

    @Override
    protected final String doInBackground(Void... params)
    {
        return CommonUtils.prettyPrintJson(this.fragment.entry.toString());
    }

    @Override
    protected final void onPostExecute(String json)
    {
        super.onPostExecute(json);
        this.textView.setText(json);
    }
}
