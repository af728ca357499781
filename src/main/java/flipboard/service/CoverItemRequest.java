/*
 * Asks the server to set or clear a magazine's cover item. setCoverItem stores the magazine id,
 * the item and the callback, then enqueues the request. perform later runs on the background
 * executor, builds an editMagazine URL from those fields and hands it with the callback to
 * Flap.sendObjectRequest.
 */
package flipboard.service;

import flipboard.model.FLObject;
import flipboard.model.FeedItem;

public final class CoverItemRequest extends FlapRequest {

    final Flap flap;
    FlapCallback<FLObject> callback;
    private String magazineId;
    private FeedItem coverItem;

    public CoverItemRequest(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }

    public final CoverItemRequest setCoverItem(String magazineId,
                                               FeedItem item, FlapCallback<FLObject> callback) {

        if (item != null && item.getTitle() != null) {
            Flap.log.info("promoting item %s to cover of magazine %s", item.getTitle(), magazineId);
        }

        this.magazineId = magazineId;
        coverItem = item;
        this.callback = callback;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {

        String url;
        // A null item clears the cover: coverItemId is sent with an empty value.
        if (coverItem == null) {
            url = flap.createUrl("/v1/curator/editMagazine",
                    user, "target", magazineId, "key", "coverItemId", "value", "");
        } else {

            String imageUrl = coverItem.getImageUrl();

            // Keys come first and values after, in matching order. The imageURL key and its value
            // are each preceded by the same imageUrl != null test, so both depend on one
            // condition.
            url = flap.createUrl("/v1/curator/editMagazine", user,
                    "target", magazineId,
                    "key", "coverItemId", (imageUrl != null), "key", "imageURL",
                    "value", coverItem.id, (imageUrl != null), "value", imageUrl);

        }
        Flap.log.info("flap.editMagazine: url=%s", url);
        Flap.sendObjectRequest(callback, url);
    }

}
