/*
 * Maps each topic to its magazine results. getResultsForTopic returns null when the map is
 * missing, the topic is absent or its entry has no list, so callers must check for null rather
 * than for an empty list.
 */
package flipboard.model.flapresponse;

import flipboard.json.JsonBean;
import flipboard.model.Magazine;

import java.util.List;
import java.util.Map;

public class RecommendedMagazinesResponse extends JsonBean {
    public boolean success;
    public Map<String, RecommendedMagazinesResponseResult> magazines;

    public List<Magazine> getResultsForTopic(String topic) {
        if (magazines != null) {
            RecommendedMagazinesResponseResult result = magazines.get(topic);
            return result != null ? result.results : null;
        }
        return null;
    }
}
