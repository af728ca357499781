/*
 * JSON bean pairing a title with the list of Magazine entries shown under it.
 */
package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;

public class FirstLaunchPublisherMagazines extends JsonBean {
    public String title;
    public List<Magazine> magazines;

    public FirstLaunchPublisherMagazines() {
    }
}
