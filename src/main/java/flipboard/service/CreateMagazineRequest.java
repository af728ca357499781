/*
 * Creates a new magazine for the user. Either entry method stores the title, visibility, callback
 * and optional fields, then enqueues the request. perform runs on the background executor, builds
 * a createMagazine URL from whatever the fields hold at that moment, and passes it with the
 * callback to Flap.sendObjectRequest.
 */
package flipboard.service;

import flipboard.model.FLObject;

public final class CreateMagazineRequest extends FlapRequest {

    final Flap flap;
    FlapCallback<FLObject> callback;
    private String title;
    private String description;
    private Section.MagazineVisibility visibility;
    private String category;
    private String link;

    public CreateMagazineRequest(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }

    /**
     * Create a magazine with the specified title, description and visibility.
     *
     * @param title       Title for the magazine
     * @param description Description for the magazine
     * @param visibility  Visibility of the magazine
     */
    public final CreateMagazineRequest create(String title, String description,
                                              Section.MagazineVisibility visibility, FlapCallback<FLObject> callback) {
        Flap.log.info("Create magazine with title \"%s\", description \"%s\" and visibility \"%s\"", title, description, visibility);
        this.title = title;
        this.description = description;
        this.visibility = visibility;
        this.callback = callback;
        // Category is never set to anything but null in this class. Link is not touched here, so
        // on a fresh instance it stays null.
        this.category = null;
        super.enqueue();
        return this;
    }

    public final CreateMagazineRequest createWithoutDescription(String title,
                                                                Section.MagazineVisibility visibility, String link, FlapCallback<FLObject> callback) {
        Flap.log.info("Create magazine with title \"%s\", description \"%s\" and visibility \"%s\"", title, null, visibility);
        this.title = title;
        // Description is forced to null and link is taken from the caller. The log line above
        // likewise reports a null description.
        this.description = null;
        this.visibility = visibility;
        this.callback = callback;
        this.category = null;
        this.link = link;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        // Every field is handed to createUrl as a name and value pair, including those that may be
        // null, such as description, category or link.
        String url = flap.createUrl("/v1/curator/createMagazine", user,
                "magazineVisibility", visibility,
                "title", title,
                "description", description,
                "magazineCategory", category,
                "link", link);
        Flap.log.info("flap.createMagazine: url=%s", url);
        Flap.sendObjectRequest(callback, url);
    }
}
