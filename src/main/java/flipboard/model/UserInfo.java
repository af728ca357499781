/*
 * Models a user-info result that may arrive either flat or wrapped in a nested userInfo field.
 * get() returns whichever object holds the data, so empty and applySectionPages work on either
 * shape. It carries services, read-later services, states, magazines and statistics.
 */
package flipboard.model;

import java.util.List;

public class UserInfo extends FlapObjectResult {
    /**
     * When present, this nested object holds the real data and the outer fields are ignored by
     * get().
     */
    public UserInfo userInfo;

    public String name;

    public int userid;

    public FLObject experiments;

    public boolean privateProfile;

    public List<UserService> myServices;

    public List<UserService> myReadLaterServices;

    public List<UserState.State> states;

    public List<Magazine> magazines;

    /**
     * Defaults to true unless the data sets it otherwise.
     */
    public boolean hasToc = true;

    public UserStatistics userState;

    public UserInfo get() {
        return userInfo != null ? userInfo : this;
    }

    public boolean empty() {
        UserInfo info = get();
        // Both a null and an empty states list count as empty.
        return info.states == null || info.states.size() == 0;
    }

    /**
     * Reads the unwrapped object and applies the pages to the first state only.
     */
    public void applySectionPages(List<List<FLObject>> pages) {
        get().states.get(0).applySectionPages(pages);
    }
}
