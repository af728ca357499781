/*
 * Wraps the magazine list for one topic, stored as a value in RecommendedMagazinesResponse's topic
 * map.
 */
package flipboard.model.flapresponse;

import flipboard.json.JsonBean;
import flipboard.model.Magazine;

import java.util.List;

public class RecommendedMagazinesResponseResult extends JsonBean {
    public List<Magazine> results;
}
