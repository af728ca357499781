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
        MetricsComponent.access$3800(this.owner.owner, this.metrics);
    }
}
