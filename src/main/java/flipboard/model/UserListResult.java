/*
 * A JSON bean with a page of feed section links and its pageKey.
 */
package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;

public class UserListResult extends JsonBean {
    public List<FeedSectionLink> items;
    public String pageKey;
}
