/*
 * Maps a long URL string to whatever the API client's shortenURL call returns for it.
 */
package flipboard.activities;

import flipboard.service.ApiService;

import rx.functions.Func1;

final class ComposeFragmentClosure5 implements Func1 {
    final ComposeFragment fragment;

    ComposeFragmentClosure5(ComposeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object call(Object obj) {
        String longUrl = (String) obj;
        return ApiService.getClient().shortenURL(longUrl);
    }
}
