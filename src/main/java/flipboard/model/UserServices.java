/*
 * Holds a user's id, name, experiments, connected and read-later services, plus a revision marker
 * for the user's state.
 */
package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;

public class UserServices extends JsonBean {
    public int userid;

    public FLObject experiments;

    public String name;

    public List<UserService> myServices;

    public List<UserService> myReadLaterServices;

    public UserServices.StateRevisions stateRevisions;

    /**
     * Wraps one string, the user state's revision value.
     */
    public static class StateRevisions extends JsonBean {
        public String user;
    }
}
