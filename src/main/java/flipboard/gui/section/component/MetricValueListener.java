/*
 * Receives a metric's display name and value outside the bar.
 */
package flipboard.gui.section.component;

public interface MetricValueListener {
    void onMetricValue(String displayName, String value);
}
