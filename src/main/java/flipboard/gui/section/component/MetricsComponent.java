/*
 * Fills a MetricBar with metrics for a feed item and forwards taps on them. loadMetrics stores the
 * value listener and starts a fetch, whose result reaches showMetrics on the main thread through
 * ProfileMetricsCallback and ProfileMetricsUpdater. SidebarMetricsSubscriber also calls
 * showMetrics.
 */
package flipboard.gui.section.component;

import android.view.View;

import flipboard.gui.MetricBar;
import flipboard.model.FeedItem;
import flipboard.model.Metric;
import flipboard.service.FlipboardManager;
import flipboard.service.ResponseCallback;

import java.util.Collections;
import java.util.List;

public final class MetricsComponent implements View.OnClickListener {
    public final MetricBar metricBar;
    public MetricClickListener clickListener;
    public final ResponseCallback metricsCallback = new ProfileMetricsCallback(this);
    /**
     * Upper bound on the number of metrics placed in the bar.
     */
    final int maxMetrics;
    MetricValueListener valueListener;

    // "articles" metrics go to the value listener when one is set; the rest fill the bar up to maxMetrics.
    static void showMetrics(MetricsComponent metricsComponent, List metrics) {
        metricsComponent.metricBar.clearMetrics();
        // The cap counts all metrics, articles included. With maxMetrics 3 and a value listener,
        // [articles, a, b, c] gives a cap of 3: articles goes to the listener, and a, b and c fill
        // the bar.
        int metricCount = Math.min(metricsComponent.maxMetrics, metrics.size());
        int added = 0;
        for (Metric metric : (List<Metric>) metrics) {
            if (metricsComponent.valueListener == null || !"articles".equals(metric.type)) {
                if (added < metricCount) {
                    metricsComponent.metricBar.addMetric(metric, metricsComponent);
                    added++;
                }
            } else {
                metricsComponent.valueListener.onMetricValue(metric.displayName, metric.value);
            }
        }
    }

    public MetricsComponent(MetricBar metricBar, int maxMetrics) {
        this.metricBar = metricBar;
        this.maxMetrics = maxMetrics;
    }

    @Override
    public final void onClick(final View view) {
        if (this.clickListener != null) {
            // The tapped view's tag must hold its Metric.
            this.clickListener.onMetricClick((Metric) view.getTag());
        }
    }

    public final void loadMetrics(FeedItem item, MetricValueListener valueListener) {
        // Set before the fetch so the results are routed with this listener; a null listener sends
        // articles metrics to the bar.
        this.valueListener = valueListener;
        FlipboardManager.instance.fetchActivity(Collections.singletonList(item), this.metricsCallback);
    }
}
