package flipboard.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import flipboard.json.JsonUtils;
import flipboard.model.LengthenURLResponse;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.util.Log;
import flipboard.util.UrlLinkHandler;

import rx.subjects.ReplaySubject;

/**
 * Receives the link that the app store hands on with the install (the referrer): the link is
 * lengthened, kept for the first launch under "key_playstore_flipit_redirect" and passed to the
 * first-launch screens that wait for it.
 */
public final class ReferredHandler extends BroadcastReceiver {
    /** How long a first-launch screen acts on the referral by itself; later it asks the user. */
    public static final long TIMEOUT_MS = 5000L;

    public static final ReplaySubject<LengthenURLResponse> lengthenedUrlSubject = ReplaySubject.create();

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) {
            return;
        }
        String url = Uri.decode(referrer);
        Log.main.info("install referrer: %s", url);
        if (!url.startsWith("http")) {
            return;
        }
        ApiService.lengthenUrl(url)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new SimpleSubscriber<LengthenURLResponse>() {
                    @Override
                    public void onNext(LengthenURLResponse response) {
                        if (UrlLinkHandler.isValidLengthenResponse(response)) {
                            FlipboardManager.instance.preferences.edit().putString("key_playstore_flipit_redirect", JsonUtils.toJson(response)).apply();
                            lengthenedUrlSubject.onNext(response);
                        }
                    }
                });
    }
}
