/*
 * First step of the image download chain. A granted storage permission becomes the extraction
 * observable for the sheet's URL. A denial throws, which ends the chain in the subscriber's
 * onError.
 */
package flipboard.gui;

import flipboard.util.ShortenedLink;

final class PermissionFunc implements rx.functions.Func1<Boolean, rx.Observable<ShortenedLink>> {
    final FlipItemSheet owner;
    final String url;

    PermissionFunc(FlipItemSheet itemSheet, String shortLink) {
        this.owner = itemSheet;
        this.url = shortLink;
    }

    @Override
    public final rx.Observable<ShortenedLink> call(Boolean hasPermission) {
        if (hasPermission) {
            return rx.Observable.create(new ExtractOnSubscribe(this));
        } else {
            throw new RuntimeException("User denied permission!");
        }
    }
}
