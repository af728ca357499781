/*
 * Deletes a magazine. delete records the id and the callback and enqueues the request. perform
 * later sends a destroyMagazine request for that id through Flap.sendObjectRequest.
 */
package flipboard.service;

import flipboard.model.FLObject;

public final class DeleteMagazineRequest extends FlapRequest {

    private String magazineId;
    FlapCallback<FLObject> callback;
    final Flap flap;

    public DeleteMagazineRequest(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }


    public final DeleteMagazineRequest delete(String magazineId,
                                              FlapCallback<FLObject> callback) {
        Flap.log.info("deleting magazine %s", magazineId);
        // Fields must be set before enqueue, because perform reads them on the background
        // executor.
        this.magazineId = magazineId;
        this.callback = callback;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        String url = flap.createUrl("/v1/curator/destroyMagazine", user, "target", magazineId);
        Flap.log.info("flap.deleteMagazine: url=%s", url);
        Flap.sendObjectRequest(callback, url);
    }
}
