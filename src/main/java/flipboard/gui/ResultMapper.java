/*
 * Last step of the image download chain. It passes the extracted link to ApiService.shorten and
 * flattens the result into the chain.
 */
package flipboard.gui;

import flipboard.service.ApiService;
import flipboard.util.ShortenedLink;

final class ResultMapper implements rx.functions.Func1 {
    final FlipItemSheet owner;

    ResultMapper(FlipItemSheet itemSheet) {
        this.owner = itemSheet;
    }

    @Override
    public final Object call(Object link) {
        return ApiService.shorten((ShortenedLink) link);
    }
}
