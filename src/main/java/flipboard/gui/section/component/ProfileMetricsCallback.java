/*
 * Receives the result of the fetch started by MetricsComponent.loadMetrics, takes the profile
 * metrics from the commentary result and hands them to the main thread for showMetrics. A null
 * metric list or a failure leaves the bar as it was.
 */
package flipboard.gui.section.component;

import flipboard.model.CommentaryResult;
import flipboard.model.Metric;
import flipboard.service.FlipboardManager;
import flipboard.service.ResponseCallback;

import java.util.List;

final class ProfileMetricsCallback implements ResponseCallback {
    final MetricsComponent owner;

    ProfileMetricsCallback(MetricsComponent metricsComponent) {
        this.owner = metricsComponent;
    }

    @Override
    public final void notifySuccess(Object response) {
        List<Metric> metrics = ((CommentaryResult) response).getProfileMetrics();
        if (metrics != null) {
            FlipboardManager.instance.runOnMainThread(new ProfileMetricsUpdater(this, metrics));
        }
    }

    @Override
    public final void notifyFailure(String errorMessage) {
    }
}
