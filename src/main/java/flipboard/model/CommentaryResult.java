package flipboard.model;

import java.util.List;

public class CommentaryResult extends FlapObjectResult {
    public List<CommentaryResult$Item> items;

    public List<Metric> getProfileMetrics() {
        return items != null && !items.isEmpty() ? items.get(0).profileMetrics : null;
    }
}
