/*
 * Describes a content author, filled from JSON, from a FeedItem's author fields, or from a
 * signed-in account through fromAccount.
 */
package flipboard.model;

import flipboard.json.JsonBean;
import flipboard.service.Account;

public class Author extends JsonBean {

    public String userid;
    public String authorUsername;
    public String authorDisplayName;
    public String authorURL;
    public String service;
    public Image authorImage;

    public Author() {
    }

    /**
     * Copies only the username, display name, image and user id; service and authorURL stay null.
     */
    public Author(FeedItem item) {
        this.authorUsername = item.authorUsername;
        this.authorDisplayName = item.authorDisplayName;
        this.authorImage = item.authorImage;
        this.userid = item.userid;
    }

    /**
     * Overwrites fields from the account and its user service and returns this for chaining;
     * authorImage is left untouched.
     */
    Author fromAccount(Account account) {
        service = account.getService();
        authorUsername = account.userService.screenname;
        authorDisplayName = account.getName();
        authorURL = account.userService.profileURL;
        userid = account.userService.userid;
        return this;
    }
}
