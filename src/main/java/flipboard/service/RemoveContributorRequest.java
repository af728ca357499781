/*
 * Removes a contributor from a magazine. removeContributor stores the magazine id, contributor id
 * and callback, then enqueues the request. perform later sends them to removeContributor through
 * Flap.sendObjectRequest.
 */
package flipboard.service;

import flipboard.model.FLObject;

final class RemoveContributorRequest extends FlapRequest {

    private String magazineId;
    FlapCallback<FLObject> callback;
    private String contributorId;
    final Flap flap;

    RemoveContributorRequest(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }

    public final RemoveContributorRequest removeContributor(
            String magazineId, String userid, FlapCallback<FLObject> callback) {
        Flap.log.info("remove contributor %s from %s", userid, magazineId);
        this.magazineId = magazineId;
        this.callback = callback;
        this.contributorId = userid;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        String url = flap.createUrl("/v1/curator/removeContributor", user,
                "target", magazineId,
                "contributorid", contributorId);
        Flap.log.info("flap.removeContributor: url=%s", url);
        Flap.sendObjectRequest(callback, url);
    }

}
