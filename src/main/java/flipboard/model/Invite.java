/*
 * JSON-mapped invitation holding a token, service, target magazine, title, and the inviting
 * author's username, display name and Image.
 */
package flipboard.model;

import flipboard.json.JsonBean;

public class Invite extends JsonBean {
    public String inviteToken;
    public String service;
    public String magazineTarget;
    public String title;
    public String authorUsername;
    public String authorDisplayName;
    public Image  authorImage;
}
