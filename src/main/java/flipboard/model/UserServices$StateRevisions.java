package flipboard.model;

import flipboard.json.JsonBean;

/**
 * Revision marker for user state.
 */
public class UserServices$StateRevisions extends JsonBean {
    public String user;
}
