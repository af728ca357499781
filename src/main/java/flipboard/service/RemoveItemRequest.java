/*
 * Removes an item from a magazine via the destroy endpoint. removeItem copies the item's id and
 * source URL at call time, then enqueues the request. perform sends both with the magazine id
 * through Flap.sendObjectRequest.
 */
package flipboard.service;

import flipboard.model.FLObject;
import flipboard.model.FeedItem;

public final class RemoveItemRequest extends FlapRequest {

    final Flap flap;
    private String magazineId;
    FlapCallback<FLObject> callback;
    private String oid;
    private String sourceUrl;

    public RemoveItemRequest(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }

    public final RemoveItemRequest removeItem(String magazineID,
                                              FeedItem item, FlapCallback<FLObject> callback) {
        // The item is dereferenced here on the calling thread, so a null item fails before
        // anything is queued.
        Flap.log.info("Removin item %s from magazine %s", item.getTitle(), magazineID);
        this.magazineId = magazineID;
        oid = item.id;
        sourceUrl = item.sourceURL;
        this.callback = callback;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        String url = flap.createUrl("/v1/social/destroy", user,
                "url", sourceUrl,
                "oid", oid,
                "target", magazineId);
        Flap.log.info("flap.removeItemFromMagazine: url=%s", url);
        Flap.sendObjectRequest(callback, url);
    }
}
