/*
 * Describes an account the user has on a service, with identity, subscription level, cookies,
 * profile image and section, links, creation time and email confirmation. Equality and hashing
 * cover seventeen fields, so two records match only when every one of them matches. Cookie defines
 * its own value equality, which the cookies list relies on when whole UserService objects are
 * compared or hashed. The profile-image accessors create the Image holder on demand.
 */
package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;
import flipboard.toolbox.CommonUtils;

public class UserService extends JsonBean {

    public String name;
    public String service;
    public String screenname;
    public String remoteid;
    public String subscriptionLevel;
    public String subscriptionLevelDisplayName;
    public String userid;
    public String email;
    public List<UserService.Cookie> cookies;
    public Image profileImage;
    public FeedSection profileSection;
    public String description;
    public String profileURL;
    public List<UserService.WebLink> links;
    public boolean allowedToSubscribe = true;
    public long createdTime;
    public boolean confirmedEmail;

    @Override
    public int hashCode() {
        // Folds each field in a fixed order with multiplier 31, using 0 for nulls; the order and
        // field set must stay in step with equals.
        int result = (email != null ? email.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (profileURL != null ? profileURL.hashCode() : 0);
        result = 31 * result + (remoteid != null ? remoteid.hashCode() : 0);
        result = 31 * result + (screenname != null ? screenname.hashCode() : 0);
        result = 31 * result + (service != null ? service.hashCode() : 0);
        result = 31 * result + (userid != null ? userid.hashCode() : 0);
        result = 31 * result + (subscriptionLevel != null ? subscriptionLevel.hashCode() : 0);
        result = 31 * result + (subscriptionLevelDisplayName != null ? subscriptionLevelDisplayName.hashCode() : 0);
        result = 31 * result + (confirmedEmail ? 1 : 0);
        // Long.hashCode folds the two 32-bit halves with XOR, so createdTime 0 adds 0.
        result = 31 * result + Long.valueOf(createdTime).hashCode();
        // List hashing combines element hashes, so this depends on Cookie.hashCode; lists with the
        // same cookies in a different order hash differently.
        result = 31 * result + (cookies != null ? cookies.hashCode() : 0);
        result = 31 * result + (profileImage != null ? profileImage.hashCode() : 0);
        result = 31 * result + (profileSection != null ? profileSection.hashCode() : 0);
        result = 31 * result + (allowedToSubscribe ? 1 : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (links != null ? links.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares the class and the same fields that the hash uses.
        if (this == o) {
            return true;
        }
        // Requires the exact same runtime class, so a subclass instance never equals a
        // UserService.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UserService other = (UserService) o;
        return CommonUtils.equal(email, other.email)
                && CommonUtils.equal(name, other.name)
                && CommonUtils.equal(profileURL, other.profileURL)
                && CommonUtils.equal(remoteid, other.remoteid)
                && CommonUtils.equal(screenname, other.screenname)
                && CommonUtils.equal(service, other.service)
                && CommonUtils.equal(userid, other.userid)
                && CommonUtils.equal(subscriptionLevel, other.subscriptionLevel)
                && CommonUtils.equal(subscriptionLevelDisplayName, other.subscriptionLevelDisplayName)
                && confirmedEmail == other.confirmedEmail
                && createdTime == other.createdTime
                && CommonUtils.equal(cookies, other.cookies)
                && CommonUtils.equal(profileImage, other.profileImage)
                && CommonUtils.equal(profileSection, other.profileSection)
                && allowedToSubscribe == other.allowedToSubscribe
                && CommonUtils.equal(description, other.description)
                && CommonUtils.equal(links, other.links);
    }

    public String getProfileImage() {
        // Leaves the size choice to Image.getImage, and returns null with no image.
        return profileImage != null ? profileImage.getImage() : null;
    }

    /**
     * Fills only the small size, creating the Image when absent, so any other sizes already
     * present are kept.
     */
    public void setProfileImage(String url) {
        if (profileImage == null) {
            profileImage = new Image();
        }
        profileImage.smallURL = url;
    }

    public static class WebLink extends JsonBean {
        public String title;
        public String url;
    }

    /**
     * Stores a cookie's name, domain and value; equality and hashing use those three fields.
     */
    public static class Cookie extends JsonBean {
        public String domain;
        public String value;
        public String name;

        @Override
        public int hashCode() {
            // Seeds with the name hash, then mixes in domain and value with multiplier 23; with
            // all three fields null the result is 23 × 69 = 1587, then 23 × 1587 = 36501.
            int result = name != null ? name.hashCode() : 0;
            result = 23 * (69 + result) + (domain != null ? domain.hashCode() : 0);
            result = 23 * result + (value != null ? value.hashCode() : 0);
            return result;
        }

        @Override
        public boolean equals(Object object) {
            // Uses instanceof, so a Cookie subclass can equal a Cookie, and a null argument falls
            // through to false.
            if (object instanceof UserService.Cookie) {
                UserService.Cookie other = (UserService.Cookie) object;
                if (CommonUtils.equal(name, other.name)
                        && CommonUtils.equal(domain, other.domain)
                        && CommonUtils.equal(value, other.value)) {
                    return true;
                }
            }

            return false;
        }
    }
}
