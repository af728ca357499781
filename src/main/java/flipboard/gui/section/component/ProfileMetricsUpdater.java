/*
 * Runs showMetrics for the callback's component with the fetched list; it is posted to the main
 * thread because it changes the bar's views.
 */
package flipboard.gui.section.component;

import java.util.List;

final class ProfileMetricsUpdater implements Runnable {
    final List metrics;
    final ProfileMetricsCallback owner;

    ProfileMetricsUpdater(ProfileMetricsCallback profileMetricsCallback, List list) {
        this.owner = profileMetricsCallback;
        this.metrics = list;
    }

    @Override
    public final void run() {
        MetricsComponent.showMetrics(this.owner.owner, this.metrics);
    }
}
