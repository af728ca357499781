/*
 * Rewrites the post text with shortened links, taking the list of shorten responses in order.
 */
package flipboard.activities;

import flipboard.model.flapresponse.ShortenURLResponse;

import java.util.List;

import rx.functions.Func1;

final class ComposeFragmentClosure4 implements Func1 {
    final String text;
    final ComposeFragment fragment;

    ComposeFragmentClosure4(ComposeFragment fragment, String text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public final Object call(Object obj) {
        List<ShortenURLResponse> list = (List<ShortenURLResponse>) obj;
        String textToShorten = this.text;
        for (ShortenURLResponse res : list) {
            if (res.getLongUrl() != null) {
                textToShorten = textToShorten.replace(res.getLongUrl(), res.result);
            }
        }
        return textToShorten;
    }
}
