/*
 * Builds the updateAccountProfile URL from the four public profile fields; callers set those
 * fields before the request is sent, since buildUrl reads them.
 */
package flipboard.service;

public final class UpdateProfileTask extends PathRequest {
    final Flap flap;

    public String realName;
    public String imageUrl;
    public String description;
    public String username;

    public UpdateProfileTask(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;

    }

    @Override
    protected final String buildUrl() {
        return flap.createUrl("/v1/flipboard/updateAccountProfile", user, "realName", realName, "image", imageUrl, "description", description, "username", username);
    }
}
