/*
 * Supplies the metric types of interest and receives taps on a metric.
 */
package flipboard.gui.section.component;

import flipboard.model.Metric;

import java.util.List;

public interface MetricClickListener {
    List<String> getMetricTypes();

    void onMetricClick(Metric metric);
}
