/*
 * Reorders the user's magazines. moveAfter records which magazine moves and the anchor it follows,
 * then enqueues the request. perform sends both ids to moveMagazineAfterMagazine through
 * Flap.sendObjectRequest.
 */
package flipboard.service;

import flipboard.model.FLObject;

public final class MoveMagazineRequest extends FlapRequest {

    private String anchorId;
    private String moveId;
    final Flap flap;
    FlapCallback<FLObject> callback;

    public MoveMagazineRequest(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }

    public final MoveMagazineRequest moveAfter(String moveId, String anchorId,
                                               FlapCallback<FLObject> callback) {
        Flap.log.info("moving magazine %s before %s", moveId, anchorId);
        this.moveId = moveId;
        this.anchorId = anchorId;
        this.callback = callback;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        // The URL lists the anchor first and the moved id second, the reverse of moveAfter's
        // argument order.
        String url = flap.createUrl("/v1/curator/moveMagazineAfterMagazine", user,
                "anchorId", anchorId,
                "moveId", moveId);
        Flap.log.info("flap.moveMagazineAfterMagazine: url=%s", url);
        Flap.sendObjectRequest(callback, url);
    }
}
