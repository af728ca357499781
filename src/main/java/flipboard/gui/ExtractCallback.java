/*
 * Bridges a callback-style request into an Rx subscriber for the image download chain. On success
 * it emits a ShortenedLink built from the reply's "result" string and the extracted URL. On
 * failure it passes a FlapException carrying the server message to onError.
 */
package flipboard.gui;

import flipboard.model.FLObject;
import flipboard.service.FlapCallback;
import flipboard.service.FlapException;
import flipboard.util.ShortenedLink;

final class ExtractCallback implements FlapCallback {
    final ExtractOnSubscribe parent;
    final rx.Subscriber emitter;
    final String url;

    ExtractCallback(ExtractOnSubscribe extractOnSubscribe, rx.Subscriber subscriber, String extractUrl) {
        this.parent = extractOnSubscribe;
        this.emitter = subscriber;
        this.url = extractUrl;
    }

    @Override
    public final void notifySuccess(Object response) {
        FLObject extractResult = (FLObject) response;
        emitter.onNext(new ShortenedLink(extractResult.getString("result"), url));
    }

    @Override
    public final void notifyFailure(String message) {
        FlapException e = new FlapException(message);
        emitter.onError(e);
    }
}
