/*
 * Updates a magazine's settings in one editMagazine call. edit stores every setting and the
 * callback, then enqueues the request. perform later sends all keys followed by all values through
 * Flap.sendObjectRequest.
 */
package flipboard.service;

import flipboard.model.FLObject;

public final class EditMagazineRequest extends FlapRequest {
    final Flap flap;
    FlapCallback<FLObject> callback;
    private String magazineId;
    private Section.MagazineVisibility visibility;
    private String title;
    private String description;
    private String category;
    private boolean contributorsCanInvite;

    public EditMagazineRequest(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }


    public final EditMagazineRequest edit(String magazineId,
                                          Section.MagazineVisibility visibility, String title, String description,
                                          String category, boolean contributorsCanInvite, FlapCallback<FLObject> callback) {
        Flap.log.info("Editing magazine %s, title: %s, description: %s, visibility: %s, category %s", magazineId, title, description, visibility, category);
        this.magazineId = magazineId;
        this.visibility = visibility;
        this.title = title;
        this.description = description;
        this.callback = callback;
        // Category may be null. perform then guards both its key and its value with the same
        // category != null test.
        this.category = category;
        this.contributorsCanInvite = contributorsCanInvite;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        // Keys and values must stay in the same order: visibility, title, description, invite
        // flag, then category. Adding a setting means inserting its key and its value at matching
        // positions. For example, with category "news", the fifth key, magazineCategory, lines up
        // with the fifth value, "news".
        String url = flap.createUrl("/v1/curator/editMagazine", user,
                "target", magazineId,
                "key", "magazineVisibility",
                "key", "title",
                "key", "description",
                "key", "magazineContributorsCanInviteOthers",
                (category != null), "key", "magazineCategory",
                "value", visibility, "value", title,
                "value", description,
                "value", contributorsCanInvite,
                (category != null), "value", category);
        Flap.log.info("flap.editMagazine: url=%s", url);
        Flap.sendObjectRequest(callback, url);
    }

}
