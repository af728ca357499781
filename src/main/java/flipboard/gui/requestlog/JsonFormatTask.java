package flipboard.gui.requestlog;

import android.os.AsyncTask;

import flipboard.gui.FLTextView;
import flipboard.toolbox.CommonUtils;

final class JsonFormatTask extends AsyncTask<Void, Void, String>
{
    final RequestLogDetailFragment fragment;
    final FLTextView textView;

    JsonFormatTask(RequestLogDetailFragment paramRequestLogDetailFragment, FLTextView paramFLTextView)
    {
        this.fragment = paramRequestLogDetailFragment;
        this.textView = paramFLTextView;
    }

    @Override
    protected final String doInBackground(Void... paramArrayOfVoid)
    {
        return CommonUtils.prettyPrintJson(this.fragment.entry.toString());
    }

    @Override
    protected final void onPostExecute(String paramString)
    {
        super.onPostExecute(paramString);
        this.textView.setText(paramString);
    }
}
