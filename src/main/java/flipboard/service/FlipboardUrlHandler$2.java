/*
 * Subscriber that receives the result of lengthening a flip.it short link in handleUrl, delivered
 * on the main thread. A response that passes UrlLinkHandler.isValidLengthenResponse is handed to
 * handleLengthenedUrl with the context, source and intent captured at construction. An invalid
 * response is routed into onError, so a bad payload and a failed request both end in the same
 * error toast.
 */
package flipboard.service;

import android.content.Context;
import android.content.Intent;

import flipboard.app.R;
import flipboard.gui.ProgressToast;
import flipboard.model.LengthenURLResponse;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.util.UrlLinkHandler;

final class FlipboardUrlHandler$2 extends SimpleSubscriber {
    final Context context;
    final String source;
    final Intent intent;

    FlipboardUrlHandler$2(Context context, String source, Intent intent) {
        super();
        this.context = context;
        this.source = source;
        this.intent = intent;
    }

    @Override
    public final void onNext(Object response) {
        LengthenURLResponse obj = (LengthenURLResponse)response;
        if(UrlLinkHandler.isValidLengthenResponse(obj)) {
            LengthenURLResponse.Result result = obj.result;
            UrlLinkHandler.handleLengthenedUrl(context, result, source, intent);
        } else {
            onError(new FlapException());
        }

    }

    @Override
    public final void onError(Throwable e) {
        ProgressToast toast = new ProgressToast(this.context);
        toast.setText(R.string.compose_url_shorten_error);
        toast.show();
    }
}
